/*
 * Runs a batch of requests behind a modal progress dialog and keeps each JSON reply, keyed by its
 * endpoint. showDialog stores the error text, shows the dialog and starts the task. On success,
 * process() reads the replies through fetch; on any failure, the dialog closes and the error text
 * appears as a toast.
 */
package net.prisanex.offers;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class NetworkTask extends BackgroundTask {
	final Context host;
	final HashMap answers = new HashMap();
	ProgressDialog dialog;
	String error;

	NetworkTask(Context host) {
		this.host = host;
	}

	final void showDialog(String title, String error, Request[] requests) {
		this.error = error;
		this.dialog = ProgressDialog.show(host, title, null, true, false);
		execute(requests);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		Object result = answers;
		try {
			// One failed request or one reply that does not parse drops the whole batch, including
			// replies already stored.
			for (Object param : params) {
				Request request = (Request)param;
				answers.put(request.endpoint, new JSONObject(new String(request.send(), "UTF-8")));
			}
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}

	@Override
	protected final void onResult(Object o) {
		dialog.dismiss();
		process();
	}

	@Override
	protected final void onError() {
		dialog.dismiss();
		Toast.makeText(host, error, Toast.LENGTH_LONG).show();
	}

	protected abstract void process();

	final JSONObject fetch(Endpoint endpoint) {
		JSONObject result = (JSONObject)answers.get(endpoint);
		// A missing reply reads as an empty object, so opt lookups on it yield their defaults.
		return result != null ? result : new JSONObject();
	}

	final boolean isOffline() {
		return fetch(Endpoint.APK).optBoolean("offline");
	}

	final Request buildRequest(boolean installed, ArrayList preFiles) {
		JSONObject body = new JSONObject();
		JSONArray pkgs = new JSONArray();
		for (Iterator iter = preFiles.iterator(); iter.hasNext();) {
			pkgs.put(((PreFile)iter.next()).getPackage());
		}
		try {
			body.put("device", Utils.getDeviceKey(host));
			body.put("installed", installed);
			body.put("pkgs", pkgs);
		} catch (Throwable e) {}
		return new Request(Endpoint.AWARD, body);
	}

	/**
	 * The spec has the form endpoint:id; for example, "apk:42" posts {"id":"42"} to APK. A spec
	 * without a colon throws on the substring.
	 */
	static Request requestFor(String spec) {
		int colon = spec.indexOf(':');
		JSONObject body = new JSONObject();
		try {
			body.put("id", spec.substring(colon + 1));
		} catch (Throwable e) {}
		return new Request(Endpoint.valueOf(spec.substring(0, colon).toUpperCase()), body);
	}

}
