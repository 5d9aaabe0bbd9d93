/*
 * Passes every touch on the switcher to a gesture detector and turns flings that are mostly
 * horizontal into moves to the adjacent picture.
 */
package net.prisanex.offers;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class TouchHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	final WallpaperActivity activity;
	final GestureDetector detector;

	TouchHandler(WallpaperActivity activity) {
		this.activity = activity;
		this.detector = new GestureDetector(activity, this);
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		detector.onTouchEvent(event);
		// Consuming every event lets the detector see the full gesture from down to up.
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = Math.abs(velocityX) > Math.abs(velocityY);
		if (result) {
			// A fling with negative X velocity passes true.
			WallpaperActivity.showAdjacent(activity, velocityX < 0);
		}
		return result;
	}

}
