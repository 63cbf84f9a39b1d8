/*
 * Request for one offer whose request id is chosen by the caller. The offer id is sent under
 * "oids" as a single number.
 */
package net.belmelix;

import org.json.JSONException;
import org.json.JSONObject;

final class OfferRequest extends JsonRequest {
	int offerId;
	final BelmelixClient belmelixClient;

	public OfferRequest(BelmelixClient client, int offerId, int id) {
		super(client, id);
		belmelixClient = client;
		this.offerId = offerId;
	}

	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		json.put("oids", offerId);
	}
}
