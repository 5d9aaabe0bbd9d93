/*
 * Closes the dialog it is attached to, whether the user presses a button or cancels it with back.
 */
package net.prisanex.offers;

import android.content.DialogInterface;

final class AboutListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

}
