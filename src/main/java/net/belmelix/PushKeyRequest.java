/*
 * Request with id 10 that sends a push key string under "pushKey".
 */
package net.belmelix;

import org.json.JSONException;
import org.json.JSONObject;

final class PushKeyRequest extends JsonRequest {
	private String pushKey;
	final BelmelixClient belmelixClient;

	public PushKeyRequest(BelmelixClient client, String key) {
		super(client, 10);
		belmelixClient = client;
		pushKey = key;
	}

	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		// A null key leaves "pushKey" out, because JSONObject.put removes a name that is mapped to
		// null.
		json.put("pushKey", pushKey);
	}
}
