package net.belmelix;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Client of the app server. Request bodies are posted one after another on the client's own
 * thread, with the saved login token; each reply is read into the stores and handed to the
 * listener and the request's callback on the service's looper.
 */
final class BelmelixClient implements Runnable {
	final BelmelixService service;
	final Context context;
	Thread thread = null;
	ApiListener listener = null;
	boolean stopped = true;
	/**
	 * Runs the posts in queue order on this client's thread; its own thread field only marks it
	 * as alive.
	 */
	private final SerialExecutor executor = new SerialExecutor();
	/**
	 * Server base address from the "server_url" setting; the API is "api" under it.
	 */
	private final String serverUrl;

	BelmelixClient(BelmelixService svc) {
		service = svc;
		context = svc;
		serverUrl = PreferenceManager.getDefaultSharedPreferences(svc).getString("server_url", "http://api.example/");
	}

	@Override
	public void run() {
		// A saved token is checked first; the reply counts as a login.
		if (AuthPrefs.getLoginToken(context) != null) {
			enqueue(new PingRequest(this), false);
		}
		executor.run();
	}

	final void close() {
		executor.thread = null;
		if (thread != null) {
			thread.interrupt();
		}
		listener.onFinish();
	}

	/**
	 * Queues the request's body; no caller sets the flag.
	 */
	final void enqueue(final JsonRequest request, boolean flag) {
		final JSONObject body = request.toJson();
		if (body == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Object reply = post(body);
				service.handler.post(new Runnable() {
					@Override
					public void run() {
						onReply(request, reply);
					}
				});
			}
		});
	}

	final void sendError(JSONException e) {
		new StringBuilder("Request not built: ").append(e.getMessage());
	}

	final void fetchBeaconKeys(Callback callback) {
		enqueue(new CallbackRequest(this, 13, callback), false);
	}

	final void fetchCities(Callback callback) {
		enqueue(new CallbackRequest(this, 15, callback), false);
	}

	final void fetchCategories(Callback callback) {
		enqueue(new CallbackRequest(this, 16, callback), false);
	}

	final void fetchCityOffers(int cityId, Callback callback) {
		enqueue(new CityRequest(this, callback, cityId), false);
	}

	final void fetchStores(int merchantId, int cityId, Callback callback) {
		enqueue(new CityMerchantRequest(this, callback, cityId, merchantId), false);
	}

	final void sendBirthDate(int day, int month, int year) {
		enqueue(new DateRequest(this, year, month, day), false);
	}

	final void sendGender(int gender) {
		enqueue(new GenderRequest(this, gender), false);
	}

	final void sendInvites(List<String> ids) {
		enqueue(new OfferIdsRequest(this, ids), false);
	}

	final void submitVote(int offerId, int requestId) {
		enqueue(new OfferRequest(this, offerId, requestId), false);
	}

	final void reportEvent(int offerId, int requestId) {
		enqueue(new OfferRequest(this, offerId, requestId), false);
	}

	/**
	 * Returns the parsed reply; a failed connection gives an object with only "error".
	 */
	private Object post(JSONObject body) {
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(serverUrl + "api").openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			String token = AuthPrefs.getLoginToken(context);
			if (token != null) {
				http.setRequestProperty("X-Belmelix-Token", token);
			}
			OutputStream out = http.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = http.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				data.write(buffer, 0, n);
			}
			in.close();
			return new JSONTokener(data.toString("UTF-8")).nextValue();
		} catch (IOException | JSONException e) {
			try {
				return new JSONObject().put("error", "Server not reachable");
			} catch (JSONException never) {
				return null;
			}
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
	}

	/**
	 * Runs on the service's looper.
	 */
	private void onReply(JsonRequest request, Object reply) {
		JSONObject data = reply instanceof JSONObject ? (JSONObject) reply : null;
		String error = data != null ? data.optString("error", null) : null;
		try {
			switch (request.requestId) {
			case 1:
			case 2:
			case 14:
				if (error == null) {
					AuthPrefs.saveLoginToken(data.optString("tk", null), context);
					AppState.counter = data.optInt("uid");
				}
				listener.onLoginResult(new StringPair(data != null ? data.optString("info", null) : null, error));
				return;
			case 3:
				if (error == null) {
					loadUser(data);
				}
				break;
			case 5:
				if (error == null) {
					listener.onBarcodesLoaded(loadBeacons(((BarcodeRequest) request).barcodes, data.getJSONArray("bc")));
				}
				break;
			case 6:
				loadOfferDetails((OffersRequest) request, data, error);
				break;
			case 11:
				if (error == null) {
					loadPresence(data.getJSONObject("offers"));
				}
				break;
			case 17:
				if (error == null) {
					loadCity(data.getJSONArray("merchants"));
				}
				break;
			}
		} catch (JSONException e) {
			error = e.getMessage();
		}
		if (error == null && request instanceof CallbackRequest) {
			CallbackRequest callbackRequest = (CallbackRequest) request;
			callbackRequest.result = reply;
			Callback callback = callbackRequest.callback.get();
			if (callback != null) {
				callback.onResult(reply);
			}
		}
	}

	private void loadUser(JSONObject data) throws JSONException {
		UserInfo info = new UserInfo();
		info.name = data.optString("name", null);
		info.email = data.optString("email", null);
		info.phone = data.optString("phone", null);
		info.gender = data.optInt("g");
		JSONArray birth = data.optJSONArray("birth");
		if (birth != null) {
			info.birthDate = new GregorianCalendar(birth.getInt(0), birth.getInt(1), birth.getInt(2)).getTime();
		}
		if (data.has("joined")) {
			info.joinDate = new java.util.Date(data.getLong("joined") * 1000L);
		}
		// Counters as the account screen labels them.
		info.badgeCount = data.optInt("offers");
		info.offerCount = data.optInt("vouchers");
		info.loginCount = data.optInt("tokens");
		// Each badge is [id, name, description, received (epoch seconds, 0 = not owned)].
		SparseArray<Reward> badges = new SparseArray<Reward>();
		JSONArray list = data.getJSONArray("badges");
		for (int i = 0; i < list.length(); i++) {
			JSONArray tuple = list.getJSONArray(i);
			Reward badge = new Reward(tuple.getInt(0), tuple.getString(1), tuple.getString(2), tuple.getInt(3));
			badges.put(badge.id, badge);
			if (badge.count != 0) {
				info.badgeIds.add(badge.id);
			}
		}
		info.visitCount = info.badgeIds.size();
		AppState.badges = badges;
		listener.onResult(info);
		listener.onBadgesLoaded();
	}

	/**
	 * The reply holds one entry for each beacon sent, in the order sent; a label of 0 marks a
	 * beacon the server does not know.
	 */
	private List<BeaconState> loadBeacons(List<BeaconState> sent, JSONArray entries) throws JSONException {
		List<BeaconState> loaded = new ArrayList<BeaconState>();
		int index = 0;
		for (BeaconState state : sent) {
			if (state.merchantKey <= 0) {
				continue;
			}
			JSONObject entry = entries.getJSONObject(index++);
			state.label = entry.optLong("label");
			if (state.label > 0) {
				state.merchantId = entry.optLong("mid");
				state.active = entry.optBoolean("active", true);
				state.welcomeMessage = entry.optString("msg", null);
				state.subtitle = entry.optString("sub", null);
				state.lastSeenTime = entry.optLong("img");
				state.signal = entry.optInt("sig");
				loaded.add(state);
			} else {
				state.active = false;
			}
		}
		return loaded;
	}

	/**
	 * Offers in range, by beacon label; the store takes the ids it has not seen.
	 */
	private void loadPresence(JSONObject offersByLabel) throws JSONException {
		int count = OfferStore.getInstance().loadOffers(offersByLabel);
		SparseArray<Set<Integer>> offerIds = new SparseArray<Set<Integer>>();
		Iterator<String> keys = offersByLabel.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray offers = offersByLabel.getJSONArray(key);
			Set<Integer> ids = new HashSet<Integer>();
			for (int i = 0; i < offers.length(); i++) {
				ids.add(offers.getJSONObject(i).getInt("id"));
			}
			offerIds.put(Integer.parseInt(key), ids);
		}
		listener.onOffersInRange(offerIds, count);
	}

	private void loadCity(JSONArray merchants) throws JSONException {
		MerchantStore store = MerchantStore.getInstance();
		store.clearCollectedOffers();
		for (int i = 0; i < merchants.length(); i++) {
			JSONObject item = merchants.getJSONObject(i);
			MerchantOffers merchant = store.getOrCreateMerchant(item.getInt("id"), item.getString("name"));
			merchant.totalCount = item.optInt("pts");
			merchant.sequence = item.optInt("seq");
			JSONArray offers = item.getJSONArray("offers");
			for (int j = 0; j < offers.length(); j++) {
				loadOffer(offers.getJSONObject(j));
			}
		}
	}

	/**
	 * With "f" set the offers were claimed: each gets its voucher, or the server's refusal.
	 */
	private void loadOfferDetails(OffersRequest request, JSONObject data, String error) throws JSONException {
		if (error != null) {
			if (request.flagged) {
				for (Integer offerId : request.offerIds) {
					listener.onWarning(offerId, error);
				}
			}
			return;
		}
		Set<Integer> merchantIds = new HashSet<Integer>();
		Set<Integer> offerIds = new HashSet<Integer>();
		JSONArray offers = data.getJSONArray("offers");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject item = offers.getJSONObject(i);
			Offer offer = loadOffer(item);
			merchantIds.add(offer.imageId);
			offerIds.add(offer.id);
			if (request.flagged) {
				if (item.has("err")) {
					listener.onWarning(offer.id, item.getString("err"));
				} else {
					// The claim took the offer's tokens at its merchant.
					MerchantStore.getInstance().getMerchant(item.getInt("mid")).totalCount -= offer.points;
					listener.onVoucher(offer.id, offer.getVoucher());
				}
			}
		}
		listener.onIdsLoaded(merchantIds);
		listener.onOffersLoaded(offerIds);
	}

	/**
	 * Updates the stored offer of that id, or stores a new one, and files it under its merchant.
	 */
	private Offer loadOffer(JSONObject item) throws JSONException {
		int offerId = item.getInt("id");
		Offer offer = OfferStore.getOffer(offerId);
		if (offer == null) {
			offer = new Offer(offerId);
			OfferStore.getInstance().saveOffer(offer);
		}
		offer.title = item.getString("title");
		offer.description = item.optString("descr", null);
		offer.merchantName = item.optString("mname", null);
		offer.merchantId = item.optInt("pri");
		offer.points = item.optInt("pts");
		offer.claimable = item.optBoolean("claim");
		offer.pictureTime = item.optLong("pic");
		offer.liked = item.optBoolean("liked");
		JSONArray categories = item.optJSONArray("cat");
		if (categories != null) {
			offer.itemIds = new HashSet<Integer>();
			for (int i = 0; i < categories.length(); i++) {
				offer.itemIds.add(categories.getInt(i));
			}
		}
		if (item.has("voucher")) {
			offer.setVoucher(item.getString("voucher"));
			offer.setExpiry(item.optInt("exp"));
		}
		MerchantStore.getInstance().getOrCreateMerchant(item.getInt("mid"), offer.merchantName).addOffer(offer);
		return offer;
	}
}
