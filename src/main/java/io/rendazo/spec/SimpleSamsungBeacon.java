/*
 * Keeps a 10-byte payload copied from a SamsungRecord, starting six bytes past the record offset,
 * and reports type 4. parseFrom refreshes the payload from a new scan result and returns whether
 * it changed. copyFrom takes the payload from another beacon of the same class. The payload is
 * parcelled after the base fields.
 */
package io.rendazo.spec;

import android.os.Parcel;

import io.rendazo.BaseBeacon;
import io.rendazo.ParseResult;
import io.rendazo.Utils;
import io.rendazo.api.spec.SamsungBeacon;

import java.util.Arrays;

/**
 * A straightforward implementation of the {@link SamsungBeacon}
 * interface.
 */
public class SimpleSamsungBeacon extends BaseBeacon implements SamsungBeacon {
    private byte[] payload = new byte[10];

    public SimpleSamsungBeacon(final int beaconId, final SamsungRecord samsungRecord, final String address, final String name) {
        super(beaconId, name, address);
        samsungRecord.copyPayload(payload);
    }

    @Override
    public final void copyFrom(final BaseBeacon from) {
        super.copyFrom(from);
        // The cast assumes from is a SimpleSamsungBeacon; any other BaseBeacon throws
        // ClassCastException.
        SimpleSamsungBeacon that = (SimpleSamsungBeacon)from;
        if (!Arrays.equals(this.payload, that.payload)) {
            // The bytes are copied, so each beacon keeps its own array.
            System.arraycopy(that.payload, 0, this.payload, 0, this.payload.length);
        }
    }

    @Override
    public final boolean parseFrom(final ParseResult pr) {
        boolean changed = false;
        // optimize by first trying to skip any rewriting
        SamsungRecord samsungRecord = pr.samsungData;
        // Only a reported mismatch triggers the copy and a true result; otherwise the array is
        // left untouched.
        if (!Utils.matchesAt(samsungRecord.data, samsungRecord.offset, this.payload)) {
            samsungRecord.copyPayload(this.payload);
            changed = true;
        }
        return changed;
    }

    @Override
    public final int getType() {
        return 4;
    }

    //
    // Parcelable
    //

    public SimpleSamsungBeacon(final Parcel in) {
        super(in);
        // Fills the existing 10-byte array in place, in the same position writeToParcel writes it,
        // after the base fields.
        in.readByteArray(payload);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(payload);
    }
}
