/*
 * Decodes a bitmap from a stream, and returns null instead of failing when memory runs out.
 */
package net.prisanex.offers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

final class Bitmaps {

	static Bitmap decodeStream(InputStream in) {
		Bitmap result;
		try {
			result = BitmapFactory.decodeStream(in);
		} catch (OutOfMemoryError e) {
			result = null;
		}
		return result;
	}

}
