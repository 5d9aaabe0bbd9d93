/*
 * Holds a saved ad's JSON. It loads the JSON from a file as UTF-8 and gives null on any read or
 * parse failure; its file name is the package plus .pre.
 */
package net.prisanex.offers;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

final class PreFile {
	final JSONObject json;

	PreFile(JSONObject json) {
		this.json = json;
	}

	static PreFile load(Context context, File file) {
		PreFile result;
		try {
			result = new PreFile(new JSONObject(new String(Streams.readFile(file), "UTF-8")));
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}

	final String getPackage() {
		return json.optString("pkg_name");
	}

	final String getFileName() {
		return getPackage() + ".pre";
	}

}
