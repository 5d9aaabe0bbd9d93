/*
 * A bound service that sets the request server when it is created and caches settings read from a
 * "settings" file. save writes the file and drops the cache, so the next getConfig reads it again.
 * getConfig returns null while the file is missing or is not valid JSON.
 */
package net.prisanex.offers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

import org.json.JSONObject;

public final class OfferService extends Service {
	Config config;

	private File getSettingsFile() {
		return new File(getFilesDir(), "settings");
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		Endpoint.server = getString(R.string.offers_server);
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return new OfferBinder(this);
	}

	final void save(Chunk settings) {
		try {
			Streams.writeFile(getSettingsFile(), new Chunk[] {settings});
		} catch (Throwable e) {}
		this.config = null;
	}

	final Config getConfig(boolean reload) {
		if (reload || this.config == null) {
			try {
				this.config = new Config(new JSONObject(new String(Streams.readFile(getSettingsFile()), "UTF-8")));
			} catch (Throwable e) {
				this.config = null;
			}
		}
		return this.config;
	}

}
