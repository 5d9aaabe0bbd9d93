/*
 * Sends an ACTIVATE request off the main thread, with the first parameter as its key. A non-null
 * result goes to onResult, and a null result from any failure goes to onError.
 */
package net.prisanex.offers;

import android.os.AsyncTask;

import org.json.JSONObject;

abstract class BackgroundTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object... params) {
		Chunk result;
		try {
			JSONObject body = new JSONObject();
			body.put("key", params[0]);
			result = new Chunk(new Request(Endpoint.ACTIVATE, body).send());
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object o) {
		if (o != null) {
			onResult(o);
		} else {
			onError();
		}
	}

	protected abstract void onResult(Object o);

	protected void onError() {
	}

}
