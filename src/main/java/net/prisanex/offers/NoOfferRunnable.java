package net.prisanex.offers;

/**
 * Posted when the offer list yields no pick; runs the activity's fallback hook.
 */
final class NoOfferRunnable implements Runnable {
	final OfferLoadTask task;
	
	NoOfferRunnable(OfferLoadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.activity.onFallback();
	}
	
}
