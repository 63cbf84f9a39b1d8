/*
 * Request with id 23 that sends a gender value under "g", with no Callback attached.
 */
package net.belmelix;

import org.json.JSONException;
import org.json.JSONObject;

final class GenderRequest extends CallbackRequest {
	final BelmelixClient belmelixClient;
	private int gender;

	protected GenderRequest(BelmelixClient client, int gender) {
		super(client, 23, null);
		belmelixClient = client;
		this.gender = gender;
	}

	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		json.put("g", gender);
	}
}
