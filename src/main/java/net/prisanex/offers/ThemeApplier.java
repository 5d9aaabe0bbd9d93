/*
 * Colors views from a map of keys to color strings; a missing key or a color that does not parse
 * leaves the views unchanged.
 */
package net.prisanex.offers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

final class ThemeApplier {
	final HashMap strings;

	ThemeApplier(HashMap strings) {
		this.strings = strings;
	}

	final void apply(String key, View view) {
		try {
			view.setBackgroundColor(Color.parseColor((String)strings.get(key)));
		} catch (Throwable e) {}
	}

	final void applyText(String key, TextView[] views) {
		try {
			// The color is parsed before the loop, so a bad value throws before any view changes.
			int color = Color.parseColor((String)strings.get(key));
			for (TextView view : views) {
				view.setTextColor(color);
			}
		} catch (Throwable e) {}
	}

}
