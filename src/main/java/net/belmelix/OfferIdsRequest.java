/*
 * Request with id 24 that sends a list of offer ids as a JSON array under "ids".
 */
package net.belmelix;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OfferIdsRequest extends CallbackRequest {
	final BelmelixClient belmelixClient;
	private List<String> offerIds;

	protected OfferIdsRequest(BelmelixClient client, List ids) {
		// No callback is attached, so the weak reference holds null.
		super(client, 24, null);
		belmelixClient = client;
		offerIds = ids;
	}

	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		// The JSONArray is built from the list's elements in list order.
		json.put("ids", new JSONArray(this.offerIds));
	}
}
