/*
 * Request with id 14 whose body holds only "rid", the same shape as EmptyRequest.
 */
package net.belmelix;

import org.json.JSONObject;

final class PingRequest extends JsonRequest {
	final BelmelixClient belmelixClient;

	public PingRequest(BelmelixClient client) {
		super(client, 14);
		belmelixClient = client;
	}

	@Override
	protected final void fillJson(JSONObject json) {
	}
}
