/*
 * Callback-carrying request with id 17 whose body holds only the city id.
 */
package net.belmelix;

import org.json.JSONException;
import org.json.JSONObject;

final class CityRequest extends CallbackRequest {
	final BelmelixClient belmelixClient;
	private int cityId;

	protected CityRequest(BelmelixClient client, Callback callback, int cityId) {
		super(client, 17, callback);
		belmelixClient = client;
		this.cityId = cityId;
	}

	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		// Apart from "rid", this is the only field sent.
		json.put("city", cityId);
	}
}
