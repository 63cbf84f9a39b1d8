/*
 * Request with id 1 that sends a Facebook access token under "fba".
 */
package net.belmelix;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookAuthRequest extends JsonRequest {
	private String facebookToken;
	final BelmelixClient belmelixClient;

	public FacebookAuthRequest(BelmelixClient client, String facebookToken) {
		super(client, 1);
		belmelixClient = client;
		this.facebookToken = facebookToken;
	}

	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		// LoginRequest also uses id 1 when it is not registering, but it sends type 2; this body
		// sends type 3.
		json.put("type", 3);
		json.put("fba", facebookToken);
	}
}
