package net.belmelix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own API server, which cannot be had. A JDK HTTP server on 127.0.0.1:
 * POST /api takes one request body and acts on its "rid" (sign-up, login, user info, cities,
 * categories, merchants and offers of a city, claims that make vouchers, likes, views, shares
 * for points, badges, beacon lookups); GET /img/ answers the image host's query with a plain
 * one-colour PNG. Everything is kept in memory, seeded from seed.json beside this file. The
 * login token travels in the X-Belmelix-Token header; errors come back as {"error": text}.
 */
public final class AppServer {
	private static final String SEED = "stubs/net/belmelix/server/seed.json";

	private final JSONObject seed;
	private HttpServer http = null;
	private final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<Integer, JSONObject> merchants = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> offers = new LinkedHashMap<Integer, JSONObject>();
	/** Keyed "user:merchant". */
	private final Map<String, Integer> points = new HashMap<String, Integer>();
	/** Keyed "user:offer": code and expiry (epoch seconds). */
	private final Map<String, Object[]> vouchers = new HashMap<String, Object[]>();
	/** Keyed "user:offer". */
	private final Set<String> likes = new HashSet<String>();
	private final Set<String> views = new HashSet<String>();
	/** Keyed "user:badge": when received (epoch seconds). */
	private final Map<String, Long> badges = new HashMap<String, Long>();
	private final Set<String> posts = new HashSet<String>();
	private final Map<Integer, List<String>> invites = new HashMap<Integer, List<String>>();
	private int nextUserId = 1;
	private long nextVoucher = 1;

	/**
	 * The seed path is relative to the working directory, the project root.
	 */
	public AppServer() throws IOException, JSONException {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		JSONArray list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject user = list.getJSONObject(i);
			users.put(user.getInt("id"), user);
			nextUserId = Math.max(nextUserId, user.getInt("id") + 1);
			JSONObject held = user.optJSONObject("points");
			if (held != null) {
				for (Iterator<String> keys = held.keys(); keys.hasNext(); ) {
					String merchant = keys.next();
					points.put(user.getInt("id") + ":" + merchant, held.getInt(merchant));
				}
			}
		}
		list = seed.getJSONArray("merchants");
		for (int i = 0; i < list.length(); i++) {
			merchants.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
		}
		list = seed.getJSONArray("offers");
		for (int i = 0; i < list.length(); i++) {
			offers.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
		}
	}

	/**
	 * Starts on a free port of 127.0.0.1 and returns the base address for the "server_url"
	 * setting.
	 */
	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/api", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String reply;
				try {
					JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
					synchronized (AppServer.this) {
						reply = answer(body, exchange.getRequestHeaders().getFirst("X-Belmelix-Token")).toString();
					}
				} catch (JSONException e) {
					reply = "{\"error\":\"Bad request\"}";
				}
				send(exchange, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			}
		});
		http.createContext("/img/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, "image/png", image(exchange.getRequestURI().getQuery()));
			}
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			data.write(buffer, 0, n);
		}
		return data.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static JSONObject error(String text) throws JSONException {
		return new JSONObject().put("error", text);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * A JSON object, or the plain array of beacon keys for rid 13.
	 */
	private Object answer(JSONObject body, String token) throws JSONException {
		int rid = body.getInt("rid");
		switch (rid) {
		case 1:
			return body.getInt("type") == 3 ? facebookLogin(body.getString("fba")) : login(body.getString("email"), body.getString("pwd"));
		case 2:
			return signUp(body.getString("email"), body.getString("pwd"), body.optInt("g"));
		case 13:
			return seed.getJSONArray("keys");
		}
		Integer userId = token != null ? tokens.get(token) : null;
		if (userId == null) {
			return error("Please log in again");
		}
		JSONObject user = users.get(userId);
		switch (rid) {
		case 14:
			return new JSONObject().put("tk", token).put("uid", userId);
		case 3:
			return userInfo(user);
		case 4:
			likes.add(userId + ":" + body.getInt("oids"));
			award(userId, "like");
			return new JSONObject();
		case 12:
			likes.remove(userId + ":" + body.getInt("oids"));
			return new JSONObject();
		case 8:
			views.add(userId + ":" + body.getInt("oids"));
			return new JSONObject();
		case 5:
			return identify(body.getJSONArray("bc"));
		case 6:
			return offerDetails(userId, body.getJSONArray("oids"), body.optInt("f") == 1);
		case 9:
			return share(userId, body.getInt("oids"), body.getString("postid"));
		case 11:
			return presence(body.getJSONObject("bc"));
		case 15:
			return new JSONObject().put("cities", seed.getJSONArray("cities"));
		case 16:
			return new JSONObject().put("cat", seed.getJSONArray("categories"));
		case 17:
			return city(userId, body.getInt("city"));
		case 21:
			return stores(body.getInt("city"), body.getInt("merchant"));
		case 22:
			user.put("birth", new JSONArray().put(body.getInt("y")).put(body.getInt("m")).put(body.getInt("d")));
			return new JSONObject();
		case 23:
			user.put("g", body.getInt("g"));
			return new JSONObject();
		case 24:
			if (!invites.containsKey(userId)) {
				invites.put(userId, new ArrayList<String>());
			}
			JSONArray ids = body.getJSONArray("ids");
			for (int i = 0; i < ids.length(); i++) {
				invites.get(userId).add(ids.getString(i));
			}
			return new JSONObject();
		case 10:
			user.put("push", body.optString("pushKey"));
			return new JSONObject();
		}
		return error("Unknown request " + rid);
	}

	private JSONObject newToken(int userId) throws JSONException {
		String token = UUID.randomUUID().toString();
		tokens.put(token, userId);
		return new JSONObject().put("tk", token).put("uid", userId);
	}

	private JSONObject findUser(String key, String value) throws JSONException {
		for (JSONObject user : users.values()) {
			if (value.equalsIgnoreCase(user.optString(key))) {
				return user;
			}
		}
		return null;
	}

	private JSONObject addUser(JSONObject user) throws JSONException {
		user.put("id", nextUserId++).put("joined", now());
		users.put(user.getInt("id"), user);
		award(user.getInt("id"), "join");
		return user;
	}

	private JSONObject login(String email, String password) throws JSONException {
		JSONObject user = findUser("email", email);
		if (user == null || !password.equals(user.optString("pwd"))) {
			return error("Wrong e-mail or password");
		}
		return newToken(user.getInt("id"));
	}

	private JSONObject signUp(String email, String password, int gender) throws JSONException {
		if (findUser("email", email) != null) {
			return error("This e-mail is already registered");
		}
		JSONObject user = addUser(new JSONObject().put("email", email).put("pwd", password).put("g", gender)
				.put("name", email.substring(0, email.indexOf('@'))));
		return newToken(user.getInt("id"));
	}

	/**
	 * The sign-in stand-in's access token reads "fb.<user id>.<session>": the same Facebook user
	 * finds the same account, a new one makes an account.
	 */
	private JSONObject facebookLogin(String accessToken) throws JSONException {
		String facebookId = accessToken.split("\\.")[1];
		JSONObject user = findUser("fbid", facebookId);
		if (user == null) {
			user = addUser(new JSONObject().put("fbid", facebookId).put("name", "Facebook user"));
		}
		return newToken(user.getInt("id"));
	}

	private void award(int userId, String event) throws JSONException {
		JSONArray list = seed.getJSONArray("badges");
		for (int i = 0; i < list.length(); i++) {
			String key = userId + ":" + list.getJSONObject(i).getInt("id");
			if (event.equals(list.getJSONObject(i).getString("on")) && !badges.containsKey(key)) {
				badges.put(key, now());
			}
		}
	}

	private int pointsOf(int userId, int merchantId) {
		Integer held = points.get(userId + ":" + merchantId);
		return held == null ? 0 : held;
	}

	private JSONObject userInfo(JSONObject user) throws JSONException {
		int userId = user.getInt("id");
		int tokensHeld = 0;
		for (int merchantId : merchants.keySet()) {
			tokensHeld += pointsOf(userId, merchantId);
		}
		int vouchersHeld = 0;
		for (int offerId : offers.keySet()) {
			if (voucher(userId, offerId) != null) {
				vouchersHeld++;
			}
		}
		int seen = 0;
		for (String view : views) {
			if (view.startsWith(userId + ":")) {
				seen++;
			}
		}
		JSONArray owned = new JSONArray();
		JSONArray list = seed.getJSONArray("badges");
		for (int i = 0; i < list.length(); i++) {
			JSONObject badge = list.getJSONObject(i);
			Long received = badges.get(userId + ":" + badge.getInt("id"));
			owned.put(new JSONArray().put(badge.getInt("id")).put(badge.getString("name")).put(badge.getString("descr"))
					.put(received == null ? 0 : received));
		}
		JSONObject info = new JSONObject().put("name", user.optString("name")).put("email", user.optString("email"))
				.put("g", user.optInt("g")).put("joined", user.getLong("joined")).put("offers", seen)
				.put("vouchers", vouchersHeld).put("tokens", tokensHeld).put("badges", owned);
		if (user.has("birth")) {
			info.put("birth", user.getJSONArray("birth"));
		}
		return info;
	}

	/**
	 * The user's unexpired voucher for the offer, or null.
	 */
	private Object[] voucher(int userId, int offerId) {
		Object[] held = vouchers.get(userId + ":" + offerId);
		return held != null && (Long) held[1] > now() ? held : null;
	}

	private JSONObject offerFor(int userId, JSONObject offer) throws JSONException {
		int offerId = offer.getInt("id");
		JSONObject item = new JSONObject(offer.toString());
		item.put("mname", merchants.get(offer.getInt("mid")).getString("name"));
		item.put("liked", likes.contains(userId + ":" + offerId));
		Object[] held = voucher(userId, offerId);
		if (held != null) {
			item.put("voucher", held[0]).put("exp", held[1]);
		}
		return item;
	}

	private JSONObject city(int userId, int cityId) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject merchant : merchants.values()) {
			if (merchant.getInt("city") != cityId) {
				continue;
			}
			JSONArray items = new JSONArray();
			for (JSONObject offer : offers.values()) {
				// an in-store offer is found only near its store, by the presence poll
				if (offer.getInt("mid") == merchant.getInt("id") && !offer.optBoolean("instore")) {
					items.put(offerFor(userId, offer));
				}
			}
			list.put(new JSONObject().put("id", merchant.getInt("id")).put("name", merchant.getString("name"))
					.put("pts", pointsOf(userId, merchant.getInt("id"))).put("seq", merchant.getInt("seq")).put("offers", items));
		}
		return new JSONObject().put("merchants", list);
	}

	private JSONObject stores(int cityId, int merchantId) throws JSONException {
		JSONArray lat = new JSONArray(), lng = new JSONArray(), names = new JSONArray();
		JSONObject merchant = merchants.get(merchantId);
		if (merchant != null && merchant.getInt("city") == cityId) {
			JSONArray list = merchant.getJSONArray("stores");
			for (int i = 0; i < list.length(); i++) {
				lat.put(list.getJSONArray(i).getDouble(0));
				lng.put(list.getJSONArray(i).getDouble(1));
				names.put(list.getJSONArray(i).getString(2));
			}
		}
		return new JSONObject().put("lat", lat).put("lng", lng).put("names", names);
	}

	/**
	 * Offer details; with claim set each offer is also claimed: the offer's tokens are taken from
	 * the user's tokens at its merchant and a voucher (an EAN-13 code) is made.
	 */
	private JSONObject offerDetails(int userId, JSONArray ids, boolean claim) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject offer = offers.get(ids.getInt(i));
			if (offer == null) {
				continue;
			}
			String refusal = null;
			if (claim && voucher(userId, offer.getInt("id")) == null) {
				int merchantId = offer.getInt("mid");
				int cost = offer.getInt("pts");
				if (!offer.getBoolean("claim")) {
					refusal = "This offer cannot be claimed";
				} else if (pointsOf(userId, merchantId) < cost) {
					refusal = "You need " + cost + " tokens to claim this offer";
				} else {
					points.put(userId + ":" + merchantId, pointsOf(userId, merchantId) - cost);
					vouchers.put(userId + ":" + offer.getInt("id"),
							new Object[] { ean13(200000000000L + nextVoucher++), now() + seed.getInt("voucher_days") * 86400L });
					award(userId, "claim");
				}
			}
			JSONObject item = offerFor(userId, offer);
			if (refusal != null) {
				item.put("err", refusal);
			}
			list.put(item);
		}
		return new JSONObject().put("offers", list);
	}

	private static String ean13(long twelveDigits) {
		String digits = String.valueOf(twelveDigits);
		int sum = 0;
		for (int i = 0; i < 12; i++) {
			sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		}
		return digits + (10 - sum % 10) % 10;
	}

	/**
	 * A Facebook post about an offer gives tokens at its merchant, once per post.
	 */
	private JSONObject share(int userId, int offerId, String postId) throws JSONException {
		JSONObject offer = offers.get(offerId);
		if (offer == null) {
			return error("No such offer");
		}
		int merchantId = offer.getInt("mid");
		if (posts.add(postId)) {
			points.put(userId + ":" + merchantId, pointsOf(userId, merchantId) + seed.getInt("share_points"));
			award(userId, "share");
		}
		return new JSONObject().put("pts", pointsOf(userId, merchantId)).put("mid", merchantId);
	}

	private JSONObject beaconOf(long label) throws JSONException {
		JSONArray list = seed.getJSONArray("beacons");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getLong("label") == label) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Each sent [major, minor, key, data] gets the matching beacon, or label 0.
	 */
	private JSONObject identify(JSONArray sent) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONArray entry = sent.getJSONArray(i);
			JSONObject found = null;
			JSONArray beacons = seed.getJSONArray("beacons");
			for (int j = 0; j < beacons.length(); j++) {
				JSONObject beacon = beacons.getJSONObject(j);
				if (beacon.getInt("major") == entry.getInt(0) && beacon.getInt("minor") == entry.getInt(1) && beacon.getInt("key") == entry.getInt(2)) {
					found = beacon;
				}
			}
			list.put(found == null ? new JSONObject().put("label", 0) : new JSONObject(found.toString()).put("active", true));
		}
		return new JSONObject().put("bc", list);
	}

	/**
	 * The offers of each reported beacon's merchant, keyed by the beacon's label.
	 */
	private JSONObject presence(JSONObject seen) throws JSONException {
		JSONObject byLabel = new JSONObject();
		for (Iterator<String> keys = seen.keys(); keys.hasNext(); ) {
			String label = keys.next();
			JSONObject beacon = beaconOf(Long.parseLong(label));
			if (beacon == null) {
				continue;
			}
			JSONArray items = new JSONArray();
			for (JSONObject offer : offers.values()) {
				if (offer.getInt("mid") == beacon.getInt("mid")) {
					items.put(new JSONObject().put("id", offer.getInt("id")).put("p", offer.getInt("pts")).put("cat", offer.getJSONArray("cat")));
				}
			}
			byLabel.put(label, items);
		}
		return new JSONObject().put("offers", byLabel);
	}

	/**
	 * A colour per image type (offer, store logo, badge, in-store picture) and id: the hue steps with
	 * both, far apart for neighbouring ids; a badge not owned is grey.
	 */
	private static byte[] image(String query) throws IOException {
		Map<String, Integer> args = new HashMap<String, Integer>();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] parts = pair.split("=");
			if (parts.length == 2 && parts[1].matches("\\d+")) {
				args.put(parts[0], Integer.parseInt(parts[1]));
			}
		}
		int type = args.containsKey("t") ? args.get("t") : 1;
		int width = args.containsKey("w") ? args.get("w") : 64;
		int height = args.containsKey("h") ? args.get("h") : width;
		int id = args.containsKey("i") ? args.get("i") : 0;
		int colour = type == 3 && id == 0 ? 0x909090 : Color.HSBtoRGB(type / 4f + id * 0.382f, 0.7f, 0.8f);
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				picture.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		return out.toByteArray();
	}
}
