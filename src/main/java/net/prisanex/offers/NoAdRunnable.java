package net.prisanex.offers;

/**
 * Posted when no unshown ad units remain; runs the activity's fallback hook.
 */
final class NoAdRunnable implements Runnable {
	final OfferLoadTask task;
	
	NoAdRunnable(OfferLoadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.activity.onFallback();
	}
	
}
