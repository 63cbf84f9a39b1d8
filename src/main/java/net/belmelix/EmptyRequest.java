/*
 * Request with id 3 whose JSON body holds only the "rid" field added by JsonRequest.toJson.
 */
package net.belmelix;

import org.json.JSONObject;

final class EmptyRequest extends JsonRequest {

	final BelmelixClient belmelixClient;
	
	public EmptyRequest(BelmelixClient client) {
		super(client, 3);
		this.belmelixClient = client;
	}

	@Override
	protected final void fillJson(JSONObject json) {
	}

}
