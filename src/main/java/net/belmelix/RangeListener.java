package net.belmelix;

import android.content.Intent;
import android.os.SystemClock;

import io.rendazo.api.Beacon;
import io.rendazo.api.spec.Apple_iBeacon;

import java.util.Arrays;

/**
 * A new beacon is either registered for its merchant or ignored. A known beacon updates the
 * nearest beacon, and a change in proximity notifies the service, the store notifier and
 * analytics.
 */
final class RangeListener implements io.rendazo.api.BeaconListener {

	final BeaconScanner manager;
	
	RangeListener(BeaconScanner manager) {
		this.manager = manager;
	}
	
	@Override
	public void onBeaconEvent(Beacon beacon, int eventType) {
		new StringBuilder("Beacon: ").append(beacon.getAddress()).append(" had ").append(beacon.getRssi()).append(" RSSI samples");
		
		// Beacons that were rejected once are skipped before any lookup.
		if (manager.ignoredBeacons.contains(beacon)) {
			return;
		}
		
		BeaconState device = manager.beaconStates.get(beacon);
		if (device == null) {
			// Only beacons whose getType() is 1 are cast to Apple_iBeacon; any other beacon is ignored.
			if (beacon.getType() != 1) {
				manager.ignoredBeacons.add(beacon);
				return;
			}
			Apple_iBeacon appleBeacon = (Apple_iBeacon) beacon;
			byte[] uuid = appleBeacon.getProximityUuid();
			// Label 0 means no key matched, and the first matching entry wins.
			int label = 0;
			for (int i=0; i < manager.uuidsByLabel.size(); i++) {
				if (Arrays.equals(manager.uuidsByLabel.valueAt(i), uuid)) {
					label = manager.uuidsByLabel.keyAt(i);
					break;
				}
			}
			
			//We got a beacon with a UUID matching the key of a merchant
			if (label > 0) {
				BeaconState state = new BeaconState();
				state.beacon = appleBeacon;
				state.merchantKey = label;
				manager.beaconStates.put(beacon, state);
				manager.beaconsByKey.put(beacon.getBeaconId(), state);
				
				BelmelixService belmelixService = manager.service;
				belmelixService.trackedBeacons.add(state);
				// Reposting debounces the task, so startTask runs once, 1 s after the last new
				// beacon in a burst.
				belmelixService.handler.removeCallbacks(belmelixService.startTask);
				belmelixService.handler.postDelayed(belmelixService.startTask, 1000L);
			} else {
				manager.ignoredBeacons.add(beacon);
			}
			// A first sighting only registers the beacon; proximity handling starts with the next
			// report.
			return;
			
		}
		
		//We already saw this beacon, it will still be reported
		//even if it has gone out of range so discard it when it's marked inactive
		if (device.isInactive()) return;
		
		// A beacon becomes nearest when its getAverageRssi() exceeds the current nearest's, but never while its
		// getSequence() is 0.
		if (   manager.nearestBeacon == null
			|| beacon.getAverageRssi() > manager.nearestBeacon.beacon.getAverageRssi()) {
				if (beacon.getSequence() != 0) {
					manager.nearestBeacon = device;
				}
		}
		
		// Only a change in getSequence() triggers the broadcast, notifications and analytics below.
		if (beacon.getSequence() != device.proximity) { //Proximity changed
			BelmelixService belmelixService = manager.service;
			BeaconState nearest = manager.nearestBeacon;
			Intent intent = new Intent("net.belmelix.ACTION_BEACON_SCAN_RES");
			belmelixService.updateScanState();
			intent.putExtra("id", device.beacon.getBeaconId());
			belmelixService.nearestBeacon = nearest;
			belmelixService.sendBroadcast(intent);
			// A nearest beacon without a merchant id leaves the store notifier unchanged.
			if (nearest == null) {
				StoreNotifier.getInstance(belmelixService).onNearestBeaconChanged(belmelixService, null);
			} else if (nearest.merchantId > 0L) {
				new StringBuilder("Setting nearest beacon to ").append(nearest);
				StoreNotifier.getInstance(belmelixService).onNearestBeaconChanged(belmelixService, nearest);
			}
			
			//Notify analytics of the change from previous proximity level
			if (device.proximity > 0) {
				long timeAtProximity;
				// Seconds spent at the previous level: since the last event, else since the last
				// range change, else a flat 10. For example, 95000 ms elapsed gives 95.
				if (0 == device.lastEventMillis) {
					if (0 == device.lastRangeMillis) {
						timeAtProximity = 10;
					} else {
						timeAtProximity = (SystemClock.elapsedRealtime() - device.lastRangeMillis) / 1000;
					}
				} else {
					timeAtProximity = (SystemClock.elapsedRealtime() - device.lastEventMillis) / 1000;
				}
				
				int prevProximity = device.proximity;
				BelmelixService service = manager.service;
				MainApp app = (MainApp) service.getApplication();
				com.google.android.gms.b.o tracker = app.getTracker();
				
				if (device.beacon.getSequence() > 0) {
					com.google.android.gms.b.i event = new com.google.android.gms.b.i();
					event.a("&ec", "Beacon");
					event.a("&ea", "Range");
					event.a("&el", String.valueOf(device.label));
					event.a("&ev", Long.toString(timeAtProximity));
					tracker.a(event
					.a(1, String.valueOf(prevProximity))
					.a(2, String.valueOf(device.signal))
					.a(3, String.valueOf(device.merchantId))
					.a());
				}
				// The timer restarts whether or not the event was sent.
				device.lastEventMillis = SystemClock.elapsedRealtime();
				new StringBuilder("PROX_CHANGED - Sending beacon ").append(device.label).append(" to GA with time=").append(timeAtProximity);
			}
			
			// Stored after the analytics call so that prevProximity above holds the old level.
			device.proximity = beacon.getSequence();
			device.lastRangeMillis = SystemClock.elapsedRealtime();
		}
	}

}
