/*
 * Base class for server requests. toJson writes the request id as "rid" first, then lets the
 * subclass's fillJson add its own fields.
 */
package net.belmelix;

import org.json.JSONException;
import org.json.JSONObject;

abstract class JsonRequest {
	int requestId;
	final BelmelixClient client;

	protected JsonRequest(BelmelixClient client, int requestId) {
		this.client = client;
		this.requestId = requestId;
	}

	protected void fillJson(JSONObject json) throws JSONException {
	}

	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("rid", requestId);
			fillJson(json);
		} catch (JSONException e) {
			// If any JSON error occurs, the error is reported to the client and null is returned.
			// Callers must therefore handle a null body.
			client.sendError(e);
			json = null;
		}
		return json;
	}
}
