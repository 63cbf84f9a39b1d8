/*
 * Email and password request that uses id 2 when registering and id 1 otherwise. It sends type 2
 * in both cases.
 */
package net.belmelix;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginRequest extends JsonRequest {
	private String email;
	private int gender;
	private String password;
	final BelmelixClient belmelixClient;
	
	public LoginRequest(BelmelixClient client, String email, String password, boolean register, int genderId) {
		// For example, register true gives rid 2, and false gives rid 1.
		super(client, (register) ? 2 : 1);
		belmelixClient = client;
		this.email = email;
		this.password = password;
		gender = genderId;
	}
	
	@Override
	protected final void fillJson(JSONObject json) throws JSONException {
		json.put("type", 2);
		json.put("email", email);
		json.put("pwd", password);
		// The gender id is sent for plain login as well as for registration.
		json.put("g", gender);
	}
}
