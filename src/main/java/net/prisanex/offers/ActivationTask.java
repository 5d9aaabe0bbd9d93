/*
 * Handles the reply of a background activation request. On a result it stores the returned chunk
 * through the activity's service when one is bound, then retries access at level 0 and unlocks on
 * success. On failure it shows a long toast before the base error handling.
 */
package net.prisanex.offers;

import android.widget.Toast;

final class ActivationTask extends BackgroundTask {
	final BaseActivity activity;
	final boolean forceFlag;	

	ActivationTask(BaseActivity activity, boolean forceFlag) {
		this.activity = activity;
		this.forceFlag = forceFlag;
	}

	@Override
	protected final void onResult(Object o) {
		Chunk result = (Chunk)o;
		if (activity.service != null) {
			activity.service.save(result);
		}
		if (activity.tryAccess(0, forceFlag)) {
			activity.onUnlocked();
		}
	}

	@Override
	protected final void onError() {
		Toast.makeText(activity, "请联网激活本应用", Toast.LENGTH_LONG).show();
		super.onError();
	}
	
}
