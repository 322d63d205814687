/*
 * Stand-in for the shop, CMS, CRM and store API that the app talks to, which can't be had here:
 * the JDK's HTTP server on 127.0.0.1. It answers from its data (shop-data.json and the teaser
 * images beside this file) and from what it is sent; registered customers are kept in memory.
 */
package com.lannonex.marcopolo.customer.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

	private static final File DIR = new File("stubs/host");

	/** The server's data: app_urls, customers, teasers, postal_codes and stores. */
	public final JSONObject data;
	private final int pageSize;
	private final HttpServer server;

	/** Port 0 takes a free one. At most pageSize stores go in one page of the store search. */
	public ShopServer(int port, int pageSize) throws IOException, JSONException {
		this.pageSize = pageSize;
		data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "shop-data.json").toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The URL of a path on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + port() + "/" + path;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
			boolean post = exchange.getRequestMethod().equals("POST");
			if (path.equals("/api/uielem")) {
				reply(exchange, 200, new JSONObject().put("response", new JSONObject().put("data", appUrls())));
			} else if (path.equals("/api/teaser")) {
				reply(exchange, 200, new JSONObject().put("status", new JSONObject().put("code", 200))
						.put("response", new JSONObject().put("data", teasers(query.get("group"), query.get("language")))));
			} else if (path.startsWith("/files/")) {
				image(exchange, path.substring("/files/".length()));
			} else if (path.equals("/login") && post) {
				logIn(exchange);
			} else if (path.equals("/api/Customers/") && post) {
				createCustomer(exchange, new JSONObject(body(exchange)));
			} else if (path.equals("/stores")) {
				stores(exchange, query);
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONArray appUrls() throws JSONException {
		JSONObject paths = data.getJSONObject("app_urls");
		JSONArray urls = new JSONArray();
		for (Iterator<String> uids = paths.keys(); uids.hasNext(); ) {
			String uid = uids.next();
			urls.put(new JSONObject().put("uid", uid).put("url", url(paths.getString(uid))));
		}
		return urls;
	}

	private JSONArray teasers(String group, String language) throws JSONException {
		JSONArray teasers = data.getJSONArray("teasers");
		JSONArray result = new JSONArray();
		for (int i = 0; i < teasers.length(); i++) {
			JSONObject teaser = teasers.getJSONObject(i);
			if (teaser.getString("group").equals(group) && teaser.getString("language").equals(language)) {
				result.put(new JSONObject().put("id", teaser.get("id")).put("name", teaser.get("name"))
						.put("url", url(teaser.getString("url"))).put("group", group).put("date", teaser.get("date"))
						.put("thumb", new JSONObject().put("retina", teaser.get("image"))));
			}
		}
		return result;
	}

	/** Serves the image of a teaser in the data. */
	private void image(HttpExchange exchange, String name) throws IOException, JSONException {
		JSONArray teasers = data.getJSONArray("teasers");
		File file = new File(DIR, name);
		for (int i = 0; i < teasers.length(); i++) {
			if (teasers.getJSONObject(i).getString("image").equals(name) && file.isFile()) {
				send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
				return;
			}
		}
		send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
	}

	private void logIn(HttpExchange exchange) throws IOException, JSONException {
		Map<String, String> form = parameters(body(exchange));
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		JSONObject customer = customer(form.get("email"));
		if (authorization == null || !authorization.startsWith("Basic ") || customer == null
				|| !customer.getString("password").equals(form.get("password"))) {
			reply(exchange, 200, new JSONObject().put("status", "error"));
			return;
		}
		exchange.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/");
		reply(exchange, 200, new JSONObject().put("status", "success").put("customerid", customer.get("customerid"))
				.put("crmcustomerid", customer.get("crmcustomerid")).put("loyaltyaccountid", customer.get("loyaltyaccountid")));
	}

	private JSONObject customer(String email) throws JSONException {
		JSONArray customers = data.getJSONArray("customers");
		for (int i = 0; i < customers.length(); i++) {
			if (customers.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
				return customers.getJSONObject(i);
			}
		}
		return null;
	}

	private void createCustomer(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
		JSONObject credentials = request.optJSONObject("Credentials");
		String missing = null;
		for (String field : new String[] {"Salutation", "FirstName", "LastName", "Birthday", "Email"}) {
			if (request.optString(field).isEmpty()) {
				missing = field;
			}
		}
		if (credentials == null || credentials.optString("Username").isEmpty() || credentials.optString("Password").isEmpty()) {
			missing = "Credentials";
		}
		if (missing != null || customer(request.getString("Email")) != null || customer(credentials.getString("Username")) != null) {
			String message = missing != null ? missing + " is required." : "A customer with this e-mail address already exists.";
			reply(exchange, 400, new JSONObject().put("fault", new JSONObject().put("Message", message)));
			return;
		}
		JSONArray customers = data.getJSONArray("customers");
		String number = String.valueOf(1001 + customers.length());
		customers.put(new JSONObject().put("email", credentials.getString("Username"))
				.put("password", credentials.getString("Password")).put("customerid", number)
				.put("crmcustomerid", "CRM-" + number)
				.put("loyaltyaccountid", request.optBoolean("IsLoyaltyMember") ? "700" + number : ""));
		reply(exchange, 200, new JSONObject().put("data", new JSONObject().put("Id", "CRM-" + number)));
	}

	/**
	 * Stores of every country by distance in km from the place searched from: latitude and longitude,
	 * or else country_code with postal_code. max_distance limits them; count and start page them.
	 */
	private void stores(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
		double latitude;
		double longitude;
		if (query.containsKey("latitude") && query.containsKey("longitude")) {
			latitude = Double.parseDouble(query.get("latitude"));
			longitude = Double.parseDouble(query.get("longitude"));
		} else {
			JSONObject place = data.getJSONObject("postal_codes").optJSONObject(query.get("country_code") + "-" + query.get("postal_code"));
			if (place == null) {
				reply(exchange, 400, new JSONObject().put("fault", new JSONObject().put("type", "InvalidPostalCode")
						.put("message", "Unknown postal code " + query.get("postal_code"))));
				return;
			}
			latitude = place.getDouble("latitude");
			longitude = place.getDouble("longitude");
		}
		double maxDistance = query.containsKey("max_distance") ? Double.parseDouble(query.get("max_distance")) : Double.MAX_VALUE;
		JSONArray stores = data.getJSONArray("stores");
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < stores.length(); i++) {
			JSONObject store = new JSONObject(stores.getJSONObject(i).toString());
			double distance = distance(latitude, longitude, store.getDouble("latitude"), store.getDouble("longitude"));
			if (distance <= maxDistance) {
				found.add(store.put("distance", Math.round(distance * 100) / 100.0).put("distance_unit", "km"));
			}
		}
		found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));

		int start = Math.min(Integer.parseInt(query.getOrDefault("start", "0")), found.size());
		int count = Math.min(Integer.parseInt(query.getOrDefault("count", String.valueOf(pageSize))), pageSize);
		List<JSONObject> page = found.subList(start, Math.min(start + count, found.size()));
		JSONObject result = new JSONObject().put("count", page.size()).put("start", start).put("total", found.size())
				.put("data", new JSONArray(page));
		if (start + count < found.size()) {
			query.put("start", String.valueOf(start + count));
			query.put("count", String.valueOf(count));
			StringBuilder next = new StringBuilder();
			for (Map.Entry<String, String> parameter : query.entrySet()) {
				next.append(next.length() == 0 ? "?" : "&").append(parameter.getKey()).append('=')
						.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
			}
			result.put("next", url("stores" + next));
		}
		reply(exchange, 200, result);
	}

	/** Great-circle distance in km. */
	private static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
		double dLatitude = Math.toRadians(latitude2 - latitude1);
		double dLongitude = Math.toRadians(longitude2 - longitude1);
		double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1))
				* Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> parameters(String encoded) throws IOException {
		Map<String, String> parameters = new LinkedHashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] nameValue = pair.split("=", 2);
				parameters.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
		return parameters;
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int code, JSONObject json) throws IOException {
		send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
