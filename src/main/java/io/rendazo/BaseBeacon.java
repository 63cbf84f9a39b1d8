/*
 * Holds the shared state of a detected beacon and carries it across processes as a Parcelable. A
 * static parser walks a raw advertisement and records in a ParseResult which beacon format it
 * found, which subclasses take in through parseFrom. BeaconBase writes the signal, distance and
 * proximity fields in place, and the getters expose them. writeToParcel emits a type byte and then
 * the fields, and CREATOR reads that byte to pick the subclass whose Parcel constructor reads the
 * rest in the same order.
 */
package io.rendazo;

import android.os.Parcel;
import android.os.Parcelable;

import io.rendazo.api.Beacon;

import java.util.Comparator;

import org.beacon.url.UrlFrame;

public abstract class BaseBeacon implements Beacon {
    public static final Parcelable.Creator<BaseBeacon> CREATOR = new BeaconCreator();
    private static final String[] PROXIMITY_NAMES = { "Unknown", "Immediate", "Near", "Far" };
    private static final Comparator<Beacon> PROXIMITY_COMPARATOR = new BeaconComparator();
    /**
     * Maps a nibble from 0 to 15 to its ASCII hex digit for getAddressString.
     */
    private static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();
    final int beaconId;
    private byte[] address;
    private String name;
    /**
     * Set by BeaconBase.addSample only from a negative transmit power, so 0 means none has been
     * seen.
     */
    byte txPower = 0;
    /**
     * Level from 0 to 3 chosen by BeaconBase from the distance; 0 is set when samples run out or
     * on reset, and only the low two bits survive the Parcel packing.
     */
    byte proximity = 0;
    byte oldProximity = 0;
    /**
     * -1 means no current estimate; BeaconBase sets it back to -1 when samples expire or on reset.
     */
    float distance = -1;
    long lastSeen = 0;
    long proximityChangedAt = 0;
    /**
     * Number of samples that fell inside BeaconBase's 9 s averaging window on the last update.
     */
    int samples = 0;
    /**
     * Mean of recent RSSI values, after BeaconBase has subtracted a negative transmit power from
     * each.
     */
    float averageRssi;

    public BaseBeacon(int beaconId, String name, String addressString) {
        this.beaconId = beaconId;
        this.name = name;
        this.address = Utils.parseMacAddress(addressString);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, starting after the type
     * byte that BeaconCreator has already consumed; readByteArray needs the written address to be
     * 6 bytes long.
     */
    public BaseBeacon(Parcel in) {
        beaconId = in.readInt();
        address = new byte[6];
        in.readByteArray(address);
        // Proximity sits in bits 0-1 and the previous proximity in bits 4-5, so proximity 2 with a
        // previous value of 3 packs as 0x32.
        byte packedProximity = in.readByte();
        proximity = (byte) (packedProximity & 0x3);
        oldProximity = (byte) ((packedProximity >> 4) & 0x3);
        txPower = in.readByte();
        samples = in.readInt();
        lastSeen = in.readLong();
        proximityChangedAt = in.readLong();
        averageRssi = in.readFloat();
        distance = in.readFloat();
        // A flag byte of 1 comes before the name; any other value leaves name null.
        byte hasName = in.readByte();
        if (hasName == 0x01) {
            name = in.readString();
        }
    }

    /**
     * Walks length-prefixed structures, each a length byte, then a type byte, then length - 1 data
     * bytes. For bytes 02 01 06 the length is 2, prev is 1 and the next structure starts at 3. The
     * walk stops on a zero length or on a structure that runs past the array end. type is reset to
     * 0 first, and a later matching structure overwrites an earlier match.
     */
    static void parseAdvertisement(byte[] source, ParseResult result) {
        short i = 0;
        result.type = 0;
        while (i < source.length) {
            short prev = (short) (i + 1);
            short length = (short) (source[i] & 0xff);
            if (length == 0) {
                break;
            }
            i = (short) (length + prev);
            if (i > source.length) {
                break;
            }
            // pos is the first data byte after the type byte, and i now marks the structure's end,
            // which each bounds check below compares against.
            short pos = (short) (prev + 1);
            int subtype;
            switch ((short) (source[prev] & 0xff)) {
                case 0xFF: // manufacturer specific data
                    if (pos + 2 > i) {
                        break;
                    }
                    // The company ID is read high byte first, so wire bytes 4C 00 give 0x4C00; the
                    // next two bytes pick the subtype, so 02 15 gives 0x0215 and type 1.
                    subtype = (source[pos] & 0xff) << 8;
                    subtype = (source[(short) (pos + 1)] & 0xff) | subtype;
                    if (0x4C00 == subtype && pos + 4 <= i) { // apple
                        pos = (short) (pos + 2);
                        subtype = (source[pos] & 0xff) << 8;
                        subtype = (source[(short) (pos + 1)] & 0xff) | subtype;
                        pos = (short) (pos + 2);
                        switch (subtype) {
                            case 0xBEAC: // AltBeacon
                                result.type = 3;
                                // The record gets the whole array plus the offset just past the
                                // two subtype bytes.
                                result.manufacturerData.setBuffer(source, pos);
                                break;
                            case 0x0215: // iBeacon
                                result.type = 1;
                                result.manufacturerData.setBuffer(source, pos);
                                break;
                            case 0x0203:
                                result.type = 4;
                                result.samsungData.data = source;
                                result.samsungData.offset = pos;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 0x16: // service data
                    // Needs two UUID bytes, and wire bytes D8 FE give 0xd8fe; the URL frame is
                    // then parsed from the whole source array, not from pos.
                    if (pos + 2 > i) {
                        break;
                    }
                    subtype = (source[pos] & 0xff) << 8;
                    subtype = (source[(short) (pos + 1)] & 0xff) | subtype;
                    if (0xd8fe == subtype) {
                        UrlFrame frame = UrlFrame.parse(source);
                        if (frame != null) {
                            result.type = 2;
                            result.urlData.url = frame.url;
                            result.txPower = frame.txPower;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final int getBeaconId() {
        return beaconId;
    }

    /**
     * Copies every state field except beaconId and address, which keep their own values.
     */
    public void copyFrom(BaseBeacon source) {
        this.averageRssi = source.averageRssi;
        this.lastSeen = source.lastSeen;
        this.distance = source.distance;
        this.samples = source.samples;
        this.txPower = source.txPower;
        this.name = source.name;
        this.oldProximity = source.oldProximity;
        this.proximity = source.proximity;
        this.proximityChangedAt = source.proximityChangedAt;
    }

    public abstract boolean parseFrom(ParseResult source);

    @Override
    public final byte getSequence() {
        return proximity;
    }

    @Override
    public final byte getProximity() {
        return proximity;
    }

    @Override
    public byte getTxPower() {
        return txPower;
    }

    @Override
    public final byte[] getServiceData() {
        return this.address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Formats the 6 address bytes as 17 ASCII characters: two hex digits per byte, with byte 58, a
     * colon, at positions 2, 5, 8, 11 and 14. A byte 0xA5 becomes "A5".
     */
    public final String getAddressString() {
        int numBytes = 6;
        byte[] array = new byte[17];
        for (int i = 0; i < numBytes; i++) {
            if (i > 0) {
                array[i * 3 - 1] = (byte) 58;
            }
            array[i * 3] = HEX_DIGITS[(this.address[i] & 255) >>> 4];
            array[(i * 3) + 1] = HEX_DIGITS[this.address[i] & 15];
        }
        return new String(array);
    }

    @Override
    public final String getAddress() {
        return this.name;
    }

    @Override
    public final float getDistance() {
        return this.distance;
    }

    @Override
    public final int getRssi() {
        return this.samples;
    }

    /**
     * Adds back the transmit power that addSample subtracted: a raw RSSI of -70 with txPower -59
     * is stored as -11 and returned as -70.
     */
    @Override
    public final float getAverageRssi() {
        return this.averageRssi + this.txPower;
    }

    @Override
    public final long getLastSeenTime() {
        return this.lastSeen;
    }

    @Override
    public final long getFirstSeenTime() {
        return this.proximityChangedAt;
    }

    @Override
    public String toString() {
        return String.format("name='%s', type=%d, id=%d, distance=%.2f, addr=%s, proximity=%d, oldProx=%d, mPower=%d, samples=%d, lastSeen=%d, avgRssi=%.2f", this.name, this.getType(), this.beaconId, this.distance, this.getAddressString(), this.proximity, this.oldProximity, this.txPower, this.samples, this.lastSeen, this.averageRssi);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type byte goes first so that CREATOR can pick the subclass before the Parcel
        // constructor reads the remaining fields in this same order.
        dest.writeByte((byte) this.getType());
        dest.writeInt(beaconId);
        dest.writeByteArray(address);
        dest.writeByte((byte) (proximity | (oldProximity << 4)));
        dest.writeByte(txPower);
        dest.writeInt(samples);
        dest.writeLong(lastSeen);
        dest.writeLong(proximityChangedAt);
        dest.writeFloat(averageRssi);
        dest.writeFloat(distance);
        // The flag byte lets the reader tell a null name from a present one.
        if (name != null) {
            dest.writeByte((byte) 0x01);
            dest.writeString(name);
        } else {
            dest.writeByte((byte) 0x00);
        }
    }
}
