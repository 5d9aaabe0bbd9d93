/*
 * checkPackage reports whether a package is installed and treats any lookup failure as not
 * installed. check returns true when no active network is connected, and it also stays true if the
 * query throws.
 */
package net.prisanex.offers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class Blocker {

	static boolean checkPackage(Context context, String pkg) {
		boolean result;
		try {
			result = context.getPackageManager().getPackageInfo(pkg, 0) != null;
		} catch (Throwable e) {
			result = false;
		}
		return result;
	}

	static boolean check(Context context) {
		boolean result = true;
		try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo n = cm.getActiveNetworkInfo();
			result = n == null || !n.isConnected();
		} catch (Throwable e) {}
		return result;
	}

}
