/*
 * Covers the picture screen: the first picture and its settings, staying locked without a server,
 * browsing with wrap-around, setting a wallpaper, and the About dialog with a double back press to
 * exit.
 */
package net.prisanex.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GalleryTest extends Host {

	@Test
	public void opensFirstPicture() throws Exception {
		WallpaperActivity a = open();
		assertEquals("海", title(a));
		assertNotNull(((ImageView)a.switcher.getCurrentView()).getDrawable());
		// The default activate reply is expected to give min_index 2.
		assertEquals(2, a.getCurrentConfig().minIndex);
	}

	@Test
	public void staysLockedWithoutServer() throws Exception {
		server.stop();
		WallpaperActivity a = open();
		assertEquals("请联网激活本应用", ShadowToast.getTextOfLatestToast());
		assertEquals("海 (locked)", title(a));
	}

	@Test
	public void browsesBothWaysAndWraps() throws Exception {
		// With min_index 9 and active true, the browsed pictures show unlocked.
		server.set("activate", "{\"min_index\": 9, \"active\": true}");
		WallpaperActivity a = open();
		fling(a, 100);
		assertEquals("晚霞", title(a));
		fling(a, -100);
		assertEquals("海", title(a));
		// Going back from the first picture wraps to the last one, 森林.
		fling(a, -100);
		assertEquals("森林", title(a));
		shadowOf(a).clickMenuItem(R.id.first);
		assertEquals("海", title(a));
	}

	@Test
	public void setsWallpaperScaledToScreen() throws Exception {
		WallpaperActivity a = open();
		shadowOf(a).clickMenuItem(R.id.set_wallpaper);
		assertEquals("设置壁纸成功", ShadowToast.getTextOfLatestToast());
		WallpaperManager wm = WallpaperManager.getInstance(a);
		// The stored wallpaper must be scaled to the screen height.
		assertEquals(a.getScreenHeight(), shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
	}

	@Test
	public void aboutThenDoubleBackExits() throws Exception {
		WallpaperActivity a = open();
		shadowOf(a).clickMenuItem(R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("精选壁纸 1.0", shadowOf(about).getMessage());
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(about.isShowing());
		a.onBackPressed();
		assertEquals("快速再按一次返回键将退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

}
