/*
 * Makes one JSON POST to the server root plus the lowercased endpoint name and returns the whole
 * response body. The output stream is closed before reading, and the connection is always
 * disconnected, even when getInputStream throws on an error status.
 */
package net.prisanex.offers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class Request {
	final Endpoint endpoint;
	final JSONObject body;

	Request(Endpoint endpoint, JSONObject body) {
		this.endpoint = endpoint;
		this.body = body;
	}

	final byte[] send() throws IOException {
		HttpURLConnection conn = (HttpURLConnection)new URL(
				Endpoint.server + endpoint.name().toLowerCase()).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(Strings.toBytes(body.toString()));
			} finally {
				Streams.closeQuietly(out);
			}
			return Streams.readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

}
