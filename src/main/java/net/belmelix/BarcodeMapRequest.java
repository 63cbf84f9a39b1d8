/*
 * Request with id 11 that sends beacon states as one JSON object under "bc", keyed by each
 * beacon's label.
 */
package net.belmelix;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class BarcodeMapRequest extends JsonRequest {

	private List<BeaconState> barcodes;
	final BelmelixClient belmelixClient;
	
	public BarcodeMapRequest(BelmelixClient client, List beacons) {
		super(client, 11);
		belmelixClient = client;
		barcodes = beacons;
	}

	@Override
	protected final void fillJson(JSONObject object) throws JSONException {
		JSONObject bc = new JSONObject();
		for (BeaconState beacon : barcodes) {
			try {
				// The label is turned into a string key. A beacon whose toJson fails is skipped,
				// and a repeated label overwrites the earlier entry, so "bc" can hold fewer
				// entries than the list.
				bc.put(String.valueOf(beacon.label), beacon.beacon.toJson());
			} catch (JSONException e) {
			}
		}
		object.put("bc", bc);
	}

}
