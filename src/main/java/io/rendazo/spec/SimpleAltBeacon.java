/*
 * Adds one extra byte, set at construction, to the Apple beacon and reports type 3.
 */
package io.rendazo.spec;

import android.os.Parcel;

import io.rendazo.api.spec.AltBeacon;

/**
 * A straightforward implementation of the {@link AltBeacon} interface.
 */
public class SimpleAltBeacon extends SimpleAppleBeacon implements AltBeacon {
    private byte altByte;

    public SimpleAltBeacon(int beaconId, AppleRecord appleRecord, String address, String name, byte altByte) {
        super(beaconId, appleRecord, address, name);
        this.altByte = altByte;
    }

    @Override
    public final int getType() {
        return 3;
    }

    //
    // Parcelable
    //

    public SimpleAltBeacon(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes this byte after the parent's fields,
        // and the two must stay in the same order.
        altByte = in.readByte();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(altByte);
    }
}
