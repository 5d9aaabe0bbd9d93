/*
 * Checks the award flow from start to finish and the integrity of the stored activation record.
 */
package net.prisanex.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivationTest extends Host {

	@Test
	public void awardWhileOfflineOpensTheAppThenUnlocksForGood() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File pre = Utils.getOfferFile(context, "com.example.reader");
		pre.getParentFile().mkdirs();
		Files.writeString(pre.toPath(), "{\"pkg_name\": \"com.example.reader\", "
				+ "\"o_intent\": {\"uri\": \"reader://open\"}, \"o_active_toast\": \"感谢安装阅读器\"}");
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.reader";
		shadowOf(context.getPackageManager()).installPackage(app);
		server.award("com.example.reader");
		server.set("apk", "{\"offline\": true}");
		WallpaperActivity a = open();
		fling(a, 100);
		assertEquals("晚霞 (locked)", title(a));
		assertFalse(pre.exists());
		assertEquals(1, ActivationStore.load(a, Utils.getActivationFile(a)).count);
		// The first resume after the award opens the app through its o_intent and shows its toast
		// while the picture is still locked; only the next resume unlocks it.
		screen.pause().resume();
		settle();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals("reader://open", opened.getDataString());
		assertEquals("com.example.reader", opened.getPackage());
		assertEquals("感谢安装阅读器", ShadowToast.getTextOfLatestToast());
		assertEquals("晚霞 (locked)", title(a));
		screen.pause().resume();
		settle();
		assertEquals("晚霞", title(a));
		// A fresh activity stays unlocked from the stored record, without a new award.
		a = open();
		fling(a, 100);
		assertEquals("晚霞", title(a));
	}

	@Test
	public void recordIsRefusedWhenChangedCutShortOrFromAnotherDevice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = Utils.getActivationFile(context);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
		ActivationStore.write(context, 2L, null);
		assertEquals(2, ActivationStore.load(context, file).count);
		byte[] data = Files.readAllBytes(file.toPath());
		// Index 7 is the low byte of the count, and flipping it breaks the digest.
		data[7] ^= 1;
		Files.write(file.toPath(), data);
		assertNull(ActivationStore.load(context, file));
		data[7] ^= 1;
		// 27 bytes is one short of an 8-byte count plus a 20-byte digest.
		Files.write(file.toPath(), Arrays.copyOf(data, 27));
		assertNull(ActivationStore.load(context, file));
		Files.write(file.toPath(), data);
		// The original bytes still fail under another Android ID, because the digest covers the
		// device key.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
		assertNull(ActivationStore.load(context, file));
	}

}
