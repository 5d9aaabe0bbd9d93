/*
 * Groups ad units under one priority, which is taken from the first unit's weight, and resolves an
 * offer from them in two passes.
 */
package net.prisanex.offers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AdGroup implements Comparable {
	List items = new ArrayList();
	final int priority;
	
	public AdGroup(AdUnit adUnit) {
		this.priority = adUnit.weight;
		items.add(adUnit);
	}

	@Override
	public final int compareTo(Object another) {
		// The reversed subtraction sorts higher priorities first. For example, this=5 and
		// another=3 gives 3-5 = -2, so the group with priority 5 comes earlier.
		return ((AdGroup)another).priority - this.priority;
	}
	
	public final Offer resolve(Context context) {
		if (items.isEmpty()) {
			return null;
		}
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			AdUnit item = (AdUnit)iter.next();
			Offer result = item.resolve(context);
			if (result != null) {
				return result;
			}
		}
		// The fallback pass runs only after every unit's primary resolve returned null, so a
		// primary offer in any unit beats a fallback offer in the first unit.
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			AdUnit item = (AdUnit)iter.next();
			Offer result = item.resolveFallback(context);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
}
