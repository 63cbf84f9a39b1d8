/*
 * Request with id 22 that sends a year, month and day under "y", "m" and "d".
 */
package net.belmelix;

import org.json.JSONException;
import org.json.JSONObject;

final class DateRequest extends CallbackRequest {
	final BelmelixClient belmelixClient;
	private int day;
	private int month;
	private int year;

	protected DateRequest(BelmelixClient client, int year, int month, int day) {
		// No callback is attached, so the weak reference holds null.
		super(client, 22, null);
		belmelixClient = client;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		json.put("y", year);
		json.put("m", month);
		json.put("d", day);
	}
}
