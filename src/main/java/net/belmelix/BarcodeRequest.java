/*
 * Request with id 5 that sends, under "bc", one small array per beacon: major, minor, merchant id
 * and service data in Base64.
 */
package net.belmelix;

import android.util.Base64;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BarcodeRequest extends JsonRequest {

	List<BeaconState> barcodes;
	final BelmelixClient belmelixClient;

	public BarcodeRequest(BelmelixClient client, List codes) {
		super(client, 5);
		belmelixClient = client;
		this.barcodes = codes;
	}

	@Override
	protected final void fillJson(JSONObject object) throws JSONException {
		JSONArray bc = new JSONArray();
		for (BeaconState beacon : barcodes) {
			final int merchantId = beacon.merchantKey;
			// Beacons whose merchant key is zero or negative are left out; if none qualify, "bc"
			// is an empty array.
			if (merchantId > 0) {
				JSONArray entry = new JSONArray();
				entry.put(beacon.beacon.getMajor());
				entry.put(beacon.beacon.getMinor());
				entry.put(merchantId);
				// NO_WRAP keeps the text on one line and NO_PADDING drops the trailing '='
				// characters.
				entry.put(Base64.encodeToString(beacon.beacon.getServiceData(), Base64.NO_WRAP | Base64.NO_PADDING));
				bc.put(entry);
			}
		}
		object.put("bc", bc);
	}

}
