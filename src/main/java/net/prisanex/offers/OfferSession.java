/*
 * Shows offer dialogs and acts on the user's choice. The list form shows each ad title. Picking a
 * title, or pressing the single offer's button, saves that ad's JSON under its package in the
 * offers folder and then opens the backup intent, or the ad's url when there is no backup.
 */
package net.prisanex.offers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

final class OfferSession implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final Context host;
	final Offer offer;
	final ArrayList ads;
	AlertDialog dialog;

	OfferSession(Context host, Offer offer) {
		this.host = host;
		this.offer = offer;
		this.ads = null;
	}

	OfferSession(Context host, int status, OfferList list, ArrayList ads) {
		this.host = host;
		this.offer = null;
		this.ads = ads;
	}

	/**
	 * Meant for sessions built with an ad list; with the single-offer constructor, ads is null.
	 */
	final void start() {
		String[] titles = new String[ads.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((AdUnit)ads.get(i)).json.optString("title");
		}
		this.dialog = new AlertDialog.Builder(host)
			.setItems(titles, this)
			.setOnCancelListener(this)
			.show();
	}

	final void showPrompt() {
		this.dialog = new AlertDialog.Builder(host)
			.setMessage(offer.unit.json.optString("title"))
			.setPositiveButton("下一步", this)
			.setOnCancelListener(this)
			.show();
	}

	/**
	 * The file is written first, so it exists even if starting the activity fails; a failed write
	 * still opens the link.
	 */
	private void take(AdUnit unit, Intent backup) {
		try {
			Streams.writeFile(Utils.getOfferFile(host, unit.pkg),
					new Chunk[] {new Chunk(Strings.toBytes(unit.json.toString()))});
		} catch (Throwable e) {}
		host.startActivity(backup != null ? backup
				: new Intent(Intent.ACTION_VIEW, Uri.parse(unit.json.optString("url"))));
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (ads != null) {
			take((AdUnit)ads.get(which), null);
		} else {
			take(offer.unit, offer.backup);
		}
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	/**
	 * Does nothing if no dialog has been shown yet.
	 */
	final void release() {
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
	}

}
