package io.rendazo.sync;

import android.util.SparseArray;

import io.rendazo.spi.BeaconHolder;
import io.rendazo.sync.spi.TrackedBeacon;

/**
 * A model object that contains details about a change of proximity
 * for a beacon, linked to the session record of that beacon.
 */
final class ProximityChange implements BeaconHolder {

    /**
     * Obtains the record associated with the proximity change.  This
     * record is inserted into the proximity object when the object is
     * created.
     */
    @Override
    public final TrackedBeacon getRecord() {
        return session;
    }

    /** Constructs a default {@link ProximityChange} object. */
    public ProximityChange(BeaconRecord session, long timestamp) {
        // The constructor reads session.status and session.timestamp, then writes the new
        // timestamp. Building two changes for one record therefore measures the second from the
        // first.
        this.session = session;

        // Pull out the new proximity range from the beacon of the session.
        proximity = session.beacon.getProximity();

        // Grab the old proximity range and calculate the time that the beacon
        // was in the given range.  The old value here is the proximity before
        // a change in range occurs (IE: IMMEDIATE -> NEAR).
        oldProximity = session.status;
        // An old proximity of 0 means the beacon was not in range, so no duration is known. For
        // example, timestamps 10,000 ms and then 25,500 ms give 15,500 ms, which is 15 s after
        // integer division.
        if (oldProximity > 0) {
            // The delta is calculated by taking the current timestamp
            // and then subtracting the old timestamp to get the difference in
            // milliseconds, then dividing by a thousand in order to get the number
            // of seconds that have elapsed.
            elapsedSec = (int)((timestamp - session.timestamp) / 1000);
        } else {
            // In this case, there was no previous range, so the duration
            // is unknown.
            elapsedSec = 0;
        }

        // Now that we have used it to calculate the elapsed range delta, we
        // must update the timestamp on the beacon record to the time of this
        // change.
        session.timestamp = timestamp;
    }

    /** Parent session that spawned the proximity change. */
    final BeaconRecord session;

    /** Proximity of the beacon responsible for the change. */
    final byte proximity;

    /** Previous proximity of the beacon responsible for the change. */
    final byte oldProximity;

    /** The number of seconds that the device was in the previous proximity. */
    final int elapsedSec;

    /** Additional parameters for the beacon change. */
    SparseArray<Object> params = null;

    /** Additional metrics for the beacon change. */
    SparseArray<Object> metrics = null;
}
