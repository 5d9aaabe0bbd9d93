/*
 * Full-screen viewer that pages through pictures listed in a JSON config, loading each one from
 * assets into an image switcher. Every load goes through tryAccess with the picture index, so
 * pictures below the config's minIndex show freely and later ones wait for activation. The
 * service, fallback and resume hooks retry the load when the current picture has not loaded yet. A
 * scale matrix fits each image to the switcher, and the set-wallpaper action scales the current
 * picture to screen height.
 */
package net.prisanex.offers;

import android.app.WallpaperManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperActivity extends ContentActivity implements ViewSwitcher.ViewFactory {
	/**
	 * Current position in pics, also passed to tryAccess as the access level.
	 */
	int index = 0;
	JSONArray pics;
	String title;
	TouchHandler touchHandler;
	MyImageSwitcher switcher;
	int imageWidth;
	int imageHeight;
	/**
	 * True when the image is more than twice as tall as wide and taller than the screen; such
	 * images are scaled to width only.
	 */
	boolean tallImage;
	/**
	 * Cleared on each navigation and set after a successful show, so the retry hooks reload only
	 * when needed.
	 */
	boolean loaded = false;
	
	private void updateTitle() {
		String t = title;
		// Falls back to the config title when the index is out of range or the picture has no
		// non-empty title.
		if (index >= 0 && pics != null && index < pics.length()) {
			JSONObject o = pics.optJSONObject(index);
			if (o != null) {
				String picTitle = Strings.normalize(o.optString("title"));
				if (Strings.isNotEmpty(picTitle)) {
					t = picTitle;
				}
			}
		}
		View titleView = findViewById(R.id.title);
		if (titleView instanceof TextView) {
			((TextView)titleView).setText(t);
		}
	}
	
	private Matrix computeMatrix(int w, int h) {
		Matrix mtx;
		// Returns null while no image size is known; applyMatrix then uses CENTER_INSIDE.
		if (this.imageWidth > 0 && this.imageHeight > 0) {
			if (this.tallImage) {
				// Tall images fit width only and stay anchored at the top. For example, a
				// 1080-wide view and a 540-wide image scale by 2.
				float factor = (float)w / this.imageWidth;
				mtx = new Matrix();
				mtx.postScale(factor, factor);
			} else {
				float scaleX = (float)w / this.imageWidth;
				float scaleY = (float)h / this.imageHeight;
				// Fits both sides, caps the scale at 3x, then centres. For example, a 400x300
				// image in a 1080x1920 view gives min(2.7, 6.4) = 2.7, a size of 1080x810, and dy
				// = (1920-810)/2 = 555.
				float factor = Math.min(Math.min(scaleX, scaleY), 3.0f);
				mtx = new Matrix();
				mtx.postScale(factor, factor);
				float dx = (w - this.imageWidth * factor) / 2.0f;
				float dy = (h - this.imageHeight * factor) / 2.0f;
				mtx.postTranslate(dx, dy);
			}
		} else {
			mtx = null;
		}
		return mtx;
	}

	static Matrix matrixFor(WallpaperActivity activity, int w, int h) {
		return activity.computeMatrix(w, h);
	}

	static void applyMatrix(ImageView target, Matrix mtx) {
		if (mtx != null) {
			if (target.getScaleType() != ScaleType.MATRIX) {
				target.setScaleType(ScaleType.MATRIX);
			}
			target.setImageMatrix(mtx);
		} else {
			target.setImageMatrix(null);
			target.setScaleType(ScaleType.CENTER_INSIDE);
		}
	}

	// Moves one picture forward or back, wrapping around at either end.
	static void showAdjacent(WallpaperActivity activity, boolean forward) {
		int length = activity.pics.length();
		// Adding length-1 instead of subtracting 1 keeps the modulo non-negative. For example,
		// with length 5, moving back from index 0 gives (4+0)%5 = 4.
		activity.showPicture(forward, ((forward ? 1 : length - 1) + activity.index) % length);
	}

	/**
	 * Set after the first software-layer attempt, so the reflective call runs at most once per
	 * activity.
	 */
	boolean layerTypeSet;
	private void loadImage(boolean forward) {
		// A denied access check returns before loading, leaving loaded false so that a hook can
		// retry.
		if (!tryAccess(this.index, false)) {
			return;
		}
		if (index < 0 || pics == null || index >= pics.length()) {
			return;
		}
		JSONObject pic = pics.optJSONObject(index);
		if (pic == null) {
			return;
		}
		String name = pic.optString("name");
		if (!Strings.isNotEmpty(name)) {
			return;
		}
		InputStream stream = null;
		try {
			stream = getAssets().open(name, AssetManager.ACCESS_RANDOM);
			Bitmap bmp = Bitmaps.decodeStream(stream);
			if (bmp != null) {
				this.imageWidth = bmp.getWidth();
				this.imageHeight = bmp.getHeight();
				// Width and height are kept so that computeMatrix can fit later sizes.
				this.tallImage = this.imageHeight > this.imageWidth * 2
						&& this.imageHeight > getScreenHeight();
				// very large bitmaps get a software layer, set once
				if (!layerTypeSet
						&& (imageWidth >= 2048 || imageHeight >= 2048)) {
					try {
						// setLayerType is looked up by reflection; where it is missing, the
						// exception is swallowed and the flag is still set.
						Method m = switcher.getClass().getMethod("setLayerType",
								new Class[] {Integer.TYPE, Paint.class});
						if (m != null) {
							m.invoke(switcher, new Object[] {
									Integer.valueOf(View.LAYER_TYPE_SOFTWARE), 
									null
							});
						}
					} catch (Throwable e) {}
					layerTypeSet = true;
				}
				// The matrix is built from the switcher's current width and height.
				Matrix mtx = computeMatrix(switcher.getWidth(), switcher.getHeight());
				if (forward) {
					switcher.showImageForward(bmp, mtx);
				} else {
					switcher.showImageBackward(bmp, mtx);
				}
				loaded = true;
			} else {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_LONG).show();
			}
		} catch (Throwable e) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_LONG).show();
		} finally {
			if (stream != null) {
				Streams.closeQuietly(stream);
			}
		}
	}

	/**
	 * Resets loaded and picks the slide animations for the direction; the load itself always goes
	 * through showImageForward.
	 */
	private void showPicture(boolean forward, int index) {
		this.loaded = false;
		this.index = index;
		this.switcher.setTouchHandler(this.touchHandler);
		updateTitle();		
		this.switcher.setInAnimation(this, forward ? 
			R.anim.slide_in_right : R.anim.slide_in_left);
		this.switcher.setOutAnimation(this, forward ?
			R.anim.slide_out_left : R.anim.slide_out_right);
		loadImage(true);		
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.wallpaper;
	}

	@Override
	protected final boolean handleAction(int id) {
		boolean handled = true;
		switch (id) {
		case R.id.first:
			// Jumps to picture 0 using the backward slide animations.
			showPicture(false, 0);
			break;
		case R.id.set_wallpaper:
			try {
				if (index >= 0 && pics != null && index < pics.length()) {
					JSONObject pic = pics.optJSONObject(index);
					if (pic != null) {
						String name = pic.optString("name");
						if (Strings.isNotEmpty(name)) {
							InputStream stream = null;
							try {
								stream = getAssets().open(name, AssetManager.ACCESS_RANDOM);
								Bitmap bmp = Bitmaps.decodeStream(stream);
								if (bmp != null) {
									int w = bmp.getWidth();
									int h = bmp.getHeight();
									// Scales by screen height over image height, keeping the
									// aspect ratio. For example, a 1000-high image on a
									// 1920-pixel-high screen scales by 1.92.
									float factor = (float)getResources().getDisplayMetrics().heightPixels / h;
									Matrix mtx = new Matrix();
									mtx.postScale(factor, factor);
									// With filter set to true, the matrix is applied with
									// smoothing into a new bitmap.
									Bitmap scaled = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
									WallpaperManager.getInstance(this).setBitmap(scaled);
									Toast.makeText(this, "设置壁纸成功", Toast.LENGTH_LONG).show();
									loaded = true;
								} else {
									Toast.makeText(this, "设置壁纸失败", Toast.LENGTH_LONG).show();
								}
							} finally {
								if (stream != null) {
									Streams.closeQuietly(stream);
								}
							}
						}
					}
				}
			} catch (IOException e) {
				Toast.makeText(this, "设置壁纸失败", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			handled = super.handleAction(id);
		}
		return handled;
	}
	
	@Override
	protected final int getHeaderId() {
		return 2131230722;
	}

	@Override
	protected final int[] getClickIds() {
		// No click ids, so bindClicks attaches no listeners in onCreate.
		return new int[0];
	}

	@Override
	protected final void setupViews() {
		this.switcher = (MyImageSwitcher)findViewById(R.id.switcher);
		ThemeApplier applier = loadStrings();
		// Theme strings colour the switcher's parent and style the title before the content is
		// read.
		applier.apply("zt.view.bg.color", (View)this.switcher.getParent());
		applier.applyText("zt.view.title", new TextView[] {(TextView)findViewById(R.id.title)});
		JSONObject content = readConfig();
		this.title = content.optString("title", "");
		this.pics = content.optJSONArray("pics");
		// A missing pics array becomes empty, so later index checks compare against length 0.
		if (this.pics == null) {
			this.pics = new JSONArray();
		}
		updateTitle();		
		this.touchHandler = new TouchHandler(this);
		this.switcher.setFactory(this);
		this.switcher.setOnTouchListener(this.touchHandler);
		this.switcher.setTouchHandler(this.touchHandler);
		this.index = 0;
		// If the service has not connected yet, tryAccess denies this first load and
		// onServiceReady retries it.
		loadImage(false);		
	}

	@Override
	protected final void onServiceReady() {
		super.onServiceReady();		
		// Reloads unconditionally once the service connects, since the load in setupViews may have
		// been denied.
		loadImage(false);		
	}

	@Override
	protected final void onFallback() {
		super.onFallback();
		// The base onFallback sets launched, so this load passes tryAccess.
		if (!this.loaded) {
			loadImage(false);
		}
	}

	@Override
	protected final void onResumeReady() {
		if (!this.loaded) {
			loadImage(false);
		}
	}

	@Override
	public View makeView() {
		ImageView iv = new ImageView(this);
		// Each switcher child fills its frame and starts as CENTER_INSIDE until applyMatrix
		// switches it to a matrix.
		iv.setScaleType(ScaleType.CENTER_INSIDE);
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT
		));
		return iv;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		this.switcher.setTouchHandler(this.touchHandler);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public final boolean useFullscreen() {
		// Makes onCreate switch the window to fullscreen.
		return true;
	}

}
