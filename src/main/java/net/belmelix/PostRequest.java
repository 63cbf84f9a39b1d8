/*
 * Callback-carrying request with id 9 that sends an offer id under "oids" and a post id under
 * "postid".
 */
package net.belmelix;

import org.json.JSONException;
import org.json.JSONObject;

final class PostRequest extends CallbackRequest {
	final BelmelixClient belmelixClient;
	private int offerId;
	private String postId;

	public PostRequest(BelmelixClient client, int offerId, String postId, Callback callback) {
		super(client, 9, callback);
		belmelixClient = client;
		this.offerId = offerId;
		this.postId = postId;
	}

	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		json.put("oids", offerId);
		// A null postId leaves the key out, because JSONObject.put removes a name that is mapped
		// to null.
		json.put("postid", postId);
	}
}
