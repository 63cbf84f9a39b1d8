/*
 * Callback-carrying request with id 21 that sends a city id and a store id.
 */
package net.belmelix;

import org.json.JSONException;
import org.json.JSONObject;

final class CityMerchantRequest extends CallbackRequest {
	final BelmelixClient belmelixClient;
	private int cityId;
	private int storeId;

	protected CityMerchantRequest(BelmelixClient client, Callback callback, int cityId, int storeId) {
		super(client, 21, callback);
		belmelixClient = client;
		this.cityId = cityId;
		this.storeId = storeId;
	}

	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		json.put("city", cityId);
		// The storeId field goes out under the key "merchant", not "store".
		json.put("merchant", storeId);
	}
}
