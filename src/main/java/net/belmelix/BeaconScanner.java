package net.belmelix;

import android.util.SparseArray;

import io.rendazo.api.Beacon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Beacon bookkeeping: merchant UUIDs by label, tracked beacons by object and by getBeaconId(), and beacons
 * rejected after one look.
 */
public final class BeaconScanner {
	
	BelmelixService service;
	io.rendazo.api.BeaconBuilder scanner;
	
	/**
	 * Maps a label to UUID bytes. RangeListener compares by content, and only positive labels
	 * count as a match.
	 */
	SparseArray<byte[]> uuidsByLabel = new SparseArray<byte[]>();
	SparseArray<BeaconState> beaconsByKey = new SparseArray<BeaconState>();
	
	Map<Beacon, BeaconState> beaconStates = new HashMap<Beacon, BeaconState>();
	Set<Beacon> ignoredBeacons = new HashSet<Beacon>();
	
	BeaconState nearestBeacon = null;
}
