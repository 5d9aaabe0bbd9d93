package net.prisanex.offers;

/**
 * Posted by tryAccess after an unlock, so onResumeReady runs on a later turn of the calling
 * thread's looper.
 */
final class RetryTask implements Runnable {
	final BaseActivity activity;

	RetryTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.onResumeReady();		
	}
	
}
