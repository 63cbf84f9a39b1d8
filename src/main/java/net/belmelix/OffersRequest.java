/*
 * Request with id 6 that sends a set of offer ids as an array under "oids".
 */
package net.belmelix;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OffersRequest extends JsonRequest {
	final BelmelixClient belmelixClient;
	boolean flagged = false;
	Set<Integer> offerIds;

	public OffersRequest(BelmelixClient client, Set<Integer> offerIds, boolean flagged) {
		super(client, 6);
		belmelixClient = client;
		this.offerIds = offerIds;
		this.flagged = flagged;
	}

	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		JSONArray oids = new JSONArray();
		// Array order follows the set's iteration order; an empty set sends an empty array.
		for (Integer oid : offerIds) {
			oids.put(oid);
		}
		json.put("oids", oids);
		// "f": 1 is added only when flagged is true; otherwise the key is left out.
		if (flagged) {
			json.put("f", 1);
		}
	}
}
