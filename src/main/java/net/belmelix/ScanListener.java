package net.belmelix;

/**
 * Only a zero device count changes state; any other count leaves nearestBeacon as it is.
 */
final class ScanListener implements io.rendazo.api.RangeListener {

	final BeaconScanner manager;
	
	ScanListener(BeaconScanner manager) {
		this.manager = manager;
	}
	
	@Override
	public void onRangeChanged(int numDevices, int numUnknownDevices) {
		// Nothing in range any more: forget the nearest beacon
		if (numDevices == 0) {
			manager.nearestBeacon = null;
		}
	}
}
