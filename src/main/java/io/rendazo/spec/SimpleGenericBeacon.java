package io.rendazo.spec;

import android.os.Parcel;

import io.rendazo.BaseBeacon;
import io.rendazo.ParseResult;

/**
 * A straightforward implementation of the {@link io.rendazo.api.Beacon}
 * interface, which just has the various Beacon data, but does no
 * parsing of any kind.
 */
public class SimpleGenericBeacon extends BaseBeacon {
    private final int type;

    /**
     * The strings go to the base class as the device address and name. The int is what getType
     * returns.
     */
    public SimpleGenericBeacon(final int beaconId, final int type, final String address, final String name) {
        super(beaconId, name, address);
        this.type = type;
    }

    @Override
    public final void copyFrom(final BaseBeacon from) {
        super.copyFrom(from);
    }

    @Override
    public final boolean parseFrom(final ParseResult pr) {
        // This class does no parsing, so every update reports no change.
        return false;
    }

    @Override
    public final int getType() {
        return type;
    }

    //
    // Parcelable
    //

    public SimpleGenericBeacon(final Parcel source, final int type) {
        // The int type is never written to the parcel, so the caller must supply it again here.
        super(source);
        this.type = type;
    }
}
