/*
 * Request with id 7 that registers the device. It sends app type 1, the app version, an optional
 * token and push key, and a device description built from Build fields.
 */
package net.belmelix;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

final class RegisterDeviceRequest extends JsonRequest {
	String token;
	private String pushKey;
	final BelmelixClient belmelixClient;

	public RegisterDeviceRequest(BelmelixClient client, String regId, String pushKey) {
		super(client, 7);
		belmelixClient = client;
		token = regId;
		this.pushKey = pushKey;
	}

	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		json.put("appType", 1);
		json.put("av", AuthPrefs.getAppVersion(belmelixClient.context));
		// token and pushKey are each sent only when they are non-null.
		if (token != null) {
			json.put("token", token);
		}
		if (pushKey != null) {
			json.put("pushKey", pushKey);
		}
		// Manufacturer, brand, product, model and device, joined by single spaces.
		json.put("device", String.format("%s %s %s %s %s", Build.MANUFACTURER, Build.BRAND, Build.PRODUCT, Build.MODEL, Build.DEVICE));
	}
}
