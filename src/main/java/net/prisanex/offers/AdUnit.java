/*
 * Wraps one ad entry from the offer list: its package, its weight, and whether that package is
 * already recorded in the "offers" preferences. resolve makes a bonus offer only for a package
 * that is not on the device, and resolveFallback makes a launch offer only for one that is
 * installed; both return null for recorded packages.
 */
package net.prisanex.offers;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

final class AdUnit {
	final JSONObject json;
	final String pkg;
	final int weight;
	final boolean shown;

	AdUnit(Context context, JSONObject json) {
		this.json = json;
		this.pkg = json.optString("pkg_name");
		this.weight = json.optInt("weight");
		this.shown = context.getSharedPreferences("offers", Context.MODE_PRIVATE).getBoolean(pkg, false);
	}

	static void markInstalled(String pkg, Context context) {
		context.getSharedPreferences("offers", Context.MODE_PRIVATE).edit().putBoolean(pkg, true).commit();
	}

	/**
	 * Returns null when the entry has no uri or the uri fails to parse; a parsed intent is pinned
	 * to pkg.
	 */
	static Intent fromJson(String pkg, JSONObject intent) {
		Intent result = null;
		try {
			String uri = intent.optString("uri");
			if (Strings.hasText(uri)) {
				result = Intent.parseUri(uri, 0);
				result.setPackage(pkg);
			}
		} catch (Throwable e) {}
		return result;
	}

	final Offer resolve(Context context) {
		return shown || Blocker.checkPackage(context, pkg) ? null : new Offer(this, json.opt("bonus"), null);
	}

	final Offer resolveFallback(Context context) {
		return shown || !Blocker.checkPackage(context, pkg) ? null
				: new Offer(this, null, context.getPackageManager().getLaunchIntentForPackage(pkg));
	}

}
