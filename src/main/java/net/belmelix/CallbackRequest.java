/*
 * Base for requests that carry a Callback. The callback is held only weakly, so it can be garbage
 * collected while the request exists.
 */
package net.belmelix;

import java.lang.ref.WeakReference;

class CallbackRequest extends JsonRequest {
	final WeakReference<Callback> callback;
	final BelmelixClient owner;
	Object result;

	protected CallbackRequest(BelmelixClient client, final int requestId, final Callback callback) {
		super(client, requestId);
		owner = client;
		// Subclasses that pass null get a reference whose get() returns null.
		this.callback = new WeakReference<Callback>(callback);
	}

}
