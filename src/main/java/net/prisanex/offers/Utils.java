/*
 * Builds the app's file paths under the private files folder and reads the device and package
 * identity.
 */
package net.prisanex.offers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.File;

final class Utils {

	static File getActivationFile(Context context) {
		return new File(context.getFilesDir(), "activation/record");
	}

	/**
	 * The Android ID ties the activation signature to this device, so a different ID makes a
	 * stored record fail to load.
	 */
	static String getDeviceKey(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static String getKey(Context context) {
		return context.getPackageName();
	}

	static File getOfferDir(Context context) {
		return new File(context.getFilesDir(), "offers");
	}

	static File getOfferFile(Context context, String pkg) {
		return new File(getOfferDir(context), pkg + ".pre");
	}

	// hidden assets stay as they are: nothing here decodes them
	static byte[] decode(byte[] data) {
		return data;
	}

	static String decodeName(String name) {
		return name;
	}

	/**
	 * Joins the label and the version, for example 精选壁纸 1.0 in the tests; any lookup failure gives
	 * an empty string.
	 */
	static String getAboutText(Context context) {
		String result;
		try {
			PackageManager pm = context.getPackageManager();
			result = pm.getApplicationLabel(context.getApplicationInfo()) + " "
					+ pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Throwable e) {
			result = "";
		}
		return result;
	}

}
