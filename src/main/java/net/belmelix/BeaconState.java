package net.belmelix;

import io.rendazo.api.spec.Apple_iBeacon;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-beacon record. proximity starts at 0, which skips the analytics event on the first change.
 * Zero timestamps mean nothing has been recorded yet.
 */
final class BeaconState {
	Apple_iBeacon beacon;
	long label = 0;
	long merchantId = 0;
	int merchantKey = 0;
	
	//Whether the beacon is active
	boolean active = true;
	int proximity = 0;
	List<Object> events = new ArrayList<Object>();
	
	public int signal = 0;
	public long lastSeenTime = 0;
	public String welcomeMessage = null;
	public String subtitle = null;
	
	//Last event broadcast to GA
	long lastEventMillis = 0;
	long lastRangeMillis = 0;

	// True for a beacon the server marked inactive, which every caller skips.
	public boolean isInactive() {
		return !active;
	}

	
	public float getRange() {
		return beacon.getAverageRssi() - beacon.getTxPower();
	}
	
}
