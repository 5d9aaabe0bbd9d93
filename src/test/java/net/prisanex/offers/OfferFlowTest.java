/*
 * Covers the offer flow: a locked picture offers the highest-weight app, failed requests keep the
 * picture locked, an empty list opens it, and grouping skips shown or installed packages.
 */
package net.prisanex.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OfferFlowTest extends Host {

	@Test
	public void lockedPictureOffersTheHeaviestAppAndStartsItsDownload() throws Exception {
		WallpaperActivity a = open();
		// Two backward flings reach 沙漠, a locked picture, which brings up the welcome dialog.
		fling(a, -100);
		fling(a, -100);
		assertEquals("沙漠 (locked)", title(a));
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("欢迎使用", shadowOf(welcome).getTitle());
		assertTrue(shadowOf(welcome).getMessage().toString().endsWith("(约需下载2.3MB,推荐在Wifi环境下激活)"));
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Accepting saves the chosen ad's pre file before opening its download url.
		assertTrue(Utils.getOfferFile(a, "com.example.reader").exists());
		assertEquals("http://localhost:18765/reader.apk", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void failedRequestsKeepThePictureLocked() throws Exception {
		WallpaperActivity a = open();
		// Stopping the server after open makes the next requests fail, so the progress dialog
		// closes and the error toast appears.
		server.stop();
		fling(a, 100);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("准备中", shadowOf(progress).getTitle());
		assertFalse(progress.isShowing());
		assertEquals("激活失败，请检查网络是否正常连接再重试", ShadowToast.getTextOfLatestToast());
		assertEquals("晚霞 (locked)", title(a));
	}

	@Test
	public void emptyOfferListOpensThePicture() throws Exception {
		server.set("get_offers", "{\"status\": 0, \"complete\": true, \"ads\": []}");
		WallpaperActivity a = open();
		fling(a, 100);
		assertEquals("晚霞", title(a));
	}

	/**
	 * Every test ad carries bonus b, so a bonus offer can be told apart from a launch fallback.
	 */
	static JSONObject ad(String pkg, int weight) throws Exception {
		return new JSONObject().put("pkg_name", pkg).put("weight", weight).put("bonus", "b");
	}

	@Test
	public void offersGroupByWeightAndSkipShownOrInstalledApps() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "installed";
		shadowOf(context.getPackageManager()).installPackage(installed);
		AdUnit.markInstalled("shown", context);
		OfferList list = new OfferList(context, new JSONObject().put("ads", new JSONArray()
				.put(ad("light", 1)).put(ad("shown", 9)).put(ad("installed", 9))));
		// light sits alone at weight 1, while shown and installed share weight 9, which sorts
		// first.
		assertEquals(2, list.groups.size());
		AdGroup heavy = (AdGroup)list.groups.get(0);
		assertEquals(9, heavy.priority);
		assertEquals(2, heavy.items.size());
		assertTrue(((AdUnit)heavy.items.get(0)).shown);
		// shown is skipped and installed is on the device, so the heavy group gives the launch
		// fallback, which has no bonus.
		Offer fallback = list.pick(context);
		assertEquals("installed", fallback.unit.pkg);
		assertNull(fallback.bonus);
		// Once installed is also recorded, weight 9 yields nothing and pick falls through to
		// light, which keeps its bonus.
		AdUnit.markInstalled("installed", context);
		Offer offer = new OfferList(context, new JSONObject().put("ads", new JSONArray()
				.put(ad("light", 1)).put(ad("installed", 9)))).pick(context);
		assertEquals("light", offer.unit.pkg);
		assertEquals("b", offer.bonus);
	}

}
