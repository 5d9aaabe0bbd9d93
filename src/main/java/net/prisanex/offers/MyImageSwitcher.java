/*
 * An image switcher that gives its hidden view the bitmap and matrix before switching, so forward
 * and backward moves show an image that is already placed. A size change applies the activity's
 * matrix again to the current image.
 */
package net.prisanex.offers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

public final class MyImageSwitcher extends ImageSwitcher {

	public MyImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void setTouchHandler(TouchHandler handler) {
		setOnTouchListener(handler);
	}

	/**
	 * Fills the hidden view before showNext or showPrevious brings it into sight.
	 */
	private void setImage(Bitmap bitmap, Matrix matrix) {
		ImageView next = (ImageView)getNextView();
		next.setImageBitmap(bitmap);
		WallpaperActivity.applyMatrix(next, matrix);
	}

	final void showImageForward(Bitmap bitmap, Matrix matrix) {
		setImage(bitmap, matrix);
		showNext();
	}

	final void showImageBackward(Bitmap bitmap, Matrix matrix) {
		setImage(bitmap, matrix);
		showPrevious();
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ImageView current = (ImageView)getCurrentView();
		if (current != null) {
			// The context must be a WallpaperActivity, or the cast fails.
			WallpaperActivity.applyMatrix(current, WallpaperActivity.matrixFor((WallpaperActivity)getContext(), w, h));
		}
	}

}
