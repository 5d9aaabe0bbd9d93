/*
 * Pairs an ad unit with its bonus, or with a launch intent for a package that is installed.
 */
package net.prisanex.offers;

import android.content.Intent;

final class Offer {
	final AdUnit unit;
	final Object bonus;
	final Intent backup;

	Offer(AdUnit unit, Object bonus, Intent backup) {
		this.unit = unit;
		this.bonus = bonus;
		this.backup = backup;
	}

}
