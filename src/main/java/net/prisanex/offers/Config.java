/*
 * Reads server settings from JSON. Absent keys give minIndex -1, requiredLevel 2, and false for
 * the three flags.
 */
package net.prisanex.offers;

import org.json.JSONObject;

final class Config {
	final int minIndex;
	final boolean active;
	final int requiredLevel;
	final boolean allowDownload;
	final boolean requireWifi;

	Config(JSONObject json) {
		this.minIndex = json.optInt("min_index", -1);
		this.active = json.optBoolean("active");
		this.requiredLevel = json.optInt("required_level", 2);
		this.allowDownload = json.optBoolean("allow_download");
		this.requireWifi = json.optBoolean("require_wifi");
	}

}
