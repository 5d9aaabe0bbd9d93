/*
 * Base for content screens bound to OfferService. An unlock goes straight to onResumeReady,
 * settings come from the content.json asset or from an empty object, and handleAction answers only
 * the About item.
 */
package net.prisanex.offers;

import android.view.Menu;

import org.json.JSONObject;

abstract class ContentActivity extends BaseActivity {

	@Override
	protected final Class getServiceClass() {
		return OfferService.class;
	}

	@Override
	protected final void onUnlocked() {
		onResumeReady();
	}

	protected final JSONObject readConfig() {
		JSONObject result = readJsonAsset("content.json");
		return result != null ? result : new JSONObject();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.content, menu);
		return true;
	}

	@Override
	protected boolean handleAction(int id) {
		boolean result = id == R.id.about;
		if (result) {
			showAbout();
		}
		return result;
	}

}
