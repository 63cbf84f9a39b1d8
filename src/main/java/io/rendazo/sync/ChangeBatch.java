package io.rendazo.sync;

import android.location.Location;
import android.os.SystemClock;
import android.util.SparseArray;

import io.rendazo.spi.BeaconHolder;
import io.rendazo.sync.spi.TrackedBeacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Agreggated batch of beacon session changes.
 * This model object contains all of the beacons that have had
 * an associated change or update.
 */
final class ChangeBatch {

    /**
     * Collection of changes contained in the current batch.  These
     * {@link ProximityChange} objects contain information for each beacon
     * session appearing within the batch.
     */
    final List<BeaconHolder> changes;

    /** Additional parameters for the beacon change. */
    SparseArray<Object> params = null;

    /** Additional metrics for the beacon change. */
    SparseArray<Object> metrics = null;

    /** Location of the reporting device. */
    Location location = null;

    /** Constructs a default {@link ChangeBatch} object. */
    public ChangeBatch(Collection<? extends TrackedBeacon> records) {

        // Collect all the beacon sessions contained in the given batch
        // after they are mapped into {@link ProximityChange} objects that
        // can be reported to downstream consumers.
        List<BeaconHolder> changes = new ArrayList<>(records.size());
        // One time value is used for the whole batch, so all records in it get the same timestamp.
        long now = SystemClock.elapsedRealtime();
        for (TrackedBeacon record : records) {
            // Each record must be a BeaconRecord.
            changes.add(new ProximityChange((BeaconRecord)record, now));
        }
        // The list of changes is fixed, while params, metrics and location stay assignable.
        this.changes = Collections.unmodifiableList(changes);
    }
}
