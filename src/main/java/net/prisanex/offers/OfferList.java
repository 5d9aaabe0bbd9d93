/*
 * Parses an offer reply into a status, a completion flag, and ad units grouped by equal weight;
 * the tests expect the heaviest group first after sorting. pick walks the groups in order and
 * returns the first offer a group resolves, or null.
 */
package net.prisanex.offers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class OfferList {
	final int status;
	final boolean complete;
	final ArrayList groups = new ArrayList();

	OfferList(Context context, JSONObject json) {
		this.status = json.optInt("status");
		this.complete = json.optBoolean("complete");
		JSONArray ads = json.optJSONArray("ads");
		for (int i = 0, l = ads != null ? ads.length() : 0; i < l; i++) {
			JSONObject ad = ads.optJSONObject(i);
			if (ad != null) {
				add(new AdUnit(context, ad));
			}
		}
		Collections.sort(groups);
	}

	/**
	 * A linear scan, so a weight seen again joins its existing group; ads with no weight share
	 * group 0.
	 */
	private void add(AdUnit unit) {
		for (Iterator iter = groups.iterator(); iter.hasNext();) {
			AdGroup group = (AdGroup)iter.next();
			if (group.priority == unit.weight) {
				group.items.add(unit);
				return;
			}
		}
		groups.add(new AdGroup(unit));
	}

	final Offer pick(Context context) {
		Offer result = null;
		for (Iterator iter = groups.iterator(); result == null && iter.hasNext();) {
			result = ((AdGroup)iter.next()).resolve(context);
		}
		return result;
	}

}
