// Stand-in for the remote offer server, an ad service that is not rebuilt here. It answers each
// endpoint from stubs/<endpoint>.json, or from what a test has set(), and awards only the packages
// that a test's own award(pkg) call has granted: by default nobody is awarded.
package net.prisanex.offers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

final class OfferServer implements HttpHandler {
	final HttpServer server;
	final HashMap answers = new HashMap();
	final HashSet awarded = new HashSet();

	OfferServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	void set(String endpoint, String json) {
		answers.put(endpoint, json);
	}

	void award(String pkg) {
		awarded.add(pkg);
	}

	void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String endpoint = exchange.getRequestURI().getPath().substring(1);
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String answer = (String)answers.get(endpoint);
			if (endpoint.equals("award")) {
				JSONArray pkgs = request.getJSONArray("pkgs");
				JSONArray awards = new JSONArray();
				for (int i = 0; i < pkgs.length(); i++) {
					if (awarded.contains(pkgs.getString(i))) {
						awards.put(new JSONObject().put("pkg_name", pkgs.getString(i)));
					}
				}
				answer = new JSONObject().put("awards", awards).toString();
			} else if (answer == null) {
				answer = new String(Files.readAllBytes(Paths.get("stubs", endpoint + ".json")), StandardCharsets.UTF_8);
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
		} finally {
			exchange.close();
		}
	}

}
