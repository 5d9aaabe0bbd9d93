/*
 * Holds an activation count with its payload bytes, and parses the payload as UTF-8 JSON, giving
 * null when it does not parse.
 */
package net.prisanex.offers;

import org.json.JSONObject;

final class ActivationRecord {
	final long count;
	final Chunk payload;

	ActivationRecord(long count, Chunk payload) {
		this.count = count;
		this.payload = payload;
	}

	final JSONObject getOffer() {
		JSONObject result;
		try {
			result = new JSONObject(new String(payload.data, payload.offset, payload.length, "UTF-8"));
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}

}
