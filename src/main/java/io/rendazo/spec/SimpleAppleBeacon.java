/*
 * Holds a 21-byte advertisement copied from an AppleRecord and derives the iBeacon fields from it:
 * bytes 0–15 are the proximity UUID, 16–17 the big-endian major, 18–19 the minor and byte 20 the
 * transmit power. parseFrom refreshes the bytes from a new scan result and reports whether they
 * changed, and copyFrom takes them from another beacon. Both drop the cached UUID copy when the
 * content changes. The array is written to and read from a Parcel after the base class fields.
 */
package io.rendazo.spec;

import android.os.Parcel;

import io.rendazo.BaseBeacon;
import io.rendazo.ParseResult;
import io.rendazo.Utils;
import io.rendazo.api.spec.Apple_iBeacon;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A straightforward implementation of the {@link Apple_iBeacon}
 * interface.
 */
public class SimpleAppleBeacon extends BaseBeacon implements Apple_iBeacon {
    /**
     * Fixed at 21 bytes; copyAdvertisement, copyFrom and readByteArray all fill this same array in
     * place rather than replacing it.
     */
    public byte[] advertisement = new byte[21];
    private byte[] uuidCache = null;

    public SimpleAppleBeacon(final int beaconId, final AppleRecord record, final String address, final String name) {
        super(beaconId, name, address);
        record.copyAdvertisement(advertisement);
    }

    @Override
    public final void copyFrom(final BaseBeacon from) {
        super.copyFrom(from);
        // The cast assumes from is a SimpleAppleBeacon; passing any other BaseBeacon throws
        // ClassCastException.
        SimpleAppleBeacon that = (SimpleAppleBeacon)from;
        if (!Arrays.equals(this.advertisement, that.advertisement)) {
            // The bytes are copied, so each beacon keeps its own array. The cache is cleared so the
            // UUID is rebuilt from the new bytes.
            System.arraycopy(that.advertisement, 0, this.advertisement, 0, this.advertisement.length);
            this.uuidCache = null;
        }
    }

    @Override
    public final boolean parseFrom(final ParseResult pr) {
        boolean changed = false;
        // optimize by first trying to skip any rewriting
        AppleRecord appleRecord = pr.manufacturerData;
        // Returns true only when matchesAt reports a difference. Clearing the cache then makes
        // getProximityUuid rebuild from the new bytes.
        if (!Utils.matchesAt(appleRecord.data, appleRecord.offset, this.advertisement)) {
            appleRecord.copyAdvertisement(this.advertisement);
            this.uuidCache = null;
            changed = true;
        }
        return changed;
    }

    //
    // AppleBeacon
    //

    @Override
    public final byte[] getProximityUuid() {
        // Built lazily and reused until parseFrom or copyFrom clears it; callers receive the
        // cached array itself, not a copy.
        if (this.uuidCache == null) {
            this.uuidCache = new byte[16];
            System.arraycopy(advertisement, 0, uuidCache, 0, 16);
        }
        return uuidCache;
    }
    @Override
    public final byte getTxPower() {
        return advertisement[20];
    }
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public final int getMajor() {
        // Example: bytes 0x01, 0x2C give (1 << 8) | 44 = 300; masking with 0xff stops a byte such
        // as 0x9C from sign-extending into a negative int.
        return (advertisement[16] & 0xff) << 8 | (advertisement[17] & 0xff);
    }
    @Override
    public final int getMinor() {
        return (advertisement[18] & 0xff) << 8 | (advertisement[19] & 0xff);
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // ByteBuffer reads big-endian by default, so the two getLong calls take bytes 0–7 and 8–15
        // as the UUID's high and low halves.
        ByteBuffer bb = ByteBuffer.wrap(advertisement);
        return new JSONObject().put("uuid", new UUID(bb.getLong(), bb.getLong()).toString())
            .put("major", getMajor()).put("minor", getMinor()).put("txPower", getTxPower())
            .put("proximity", getProximity()).put("distance", getDistance());
    }

    @Override
    public String toString() {
        ByteBuffer bb = ByteBuffer.wrap(advertisement);
        UUID uuid = new UUID(bb.getLong(), bb.getLong());
        return String.format("major=%d, minor=%d, uuid=%s, %s",
            getMajor(), getMinor(), uuid, super.toString());
    }

    //
    // Parcelable
    //

    public SimpleAppleBeacon(final Parcel in) {
        // Fills the existing 21-byte array in place, reading it after the base fields in the order
        // writeToParcel wrote it.
        super(in);
        in.readByteArray(advertisement);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(advertisement);
    }
}
