/*
 * Builds raw advertisement records by hand, each a FLAGS structure followed by one beacon frame,
 * and checks what BaseBeacon.parseAdvertisement records in a ParseResult: the type code, the data
 * offset, and for URI frames the url and tx power. The proximity tests feed samples into a
 * BeaconBase that wraps a beacon and reports to an Updates recorder, moving Robolectric's shadow
 * clock between samples so older ones leave the averaging window. The parcel tests write a beacon,
 * append a sentinel int and read it back through BaseBeacon.CREATOR. BeaconSdkTest calls the same
 * static frame builders to feed its scanner.
 */
package io.rendazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.SystemClock;

import io.rendazo.api.spec.AltBeacon;
import io.rendazo.api.spec.Apple_iBeacon;
import io.rendazo.api.spec.SamsungBeacon;
import io.rendazo.api.spec.URIBeacon;
import io.rendazo.spec.SimpleAltBeacon;
import io.rendazo.spec.SimpleAppleBeacon;
import io.rendazo.spec.SimpleGenericBeacon;
import io.rendazo.spec.SimpleSamsungBeacon;
import io.rendazo.spec.SimpleWebBeacon;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Advertisement parsing, the proximity rules and the Parcel form of each beacon type. */
@RunWith(RobolectricTestRunner.class)
public class BeaconRulesTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";

    /**
     * Keeps the low 8 bits of each int, so negative and 16-bit values can be passed straight in:
     * -59 becomes the byte 0xC5, and for major 0x8001 the pair major >> 8, major yields 0x80,
     * 0x01, high byte first.
     */
    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * Two passes over the parts: the first sums their lengths to size the result, the second
     * copies them in order, reusing n as the write position. No parts gives an empty array.
     */
    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, n, p.length);
            n += p.length;
        }
        return out;
    }

    /**
     * Gives count consecutive values starting at from; the cast wraps past 0x7F into negative
     * bytes. The fixed fillers it makes let later asserts compare a whole uuid with
     * assertArrayEquals.
     */
    static byte[] range(int from, int count) {
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) {
            out[i] = (byte) (from + i);
        }
        return out;
    }

    /**
     * Laid out like every structure here: a length byte counting the type byte and the data, then
     * type 0x01 and one data byte. Putting it first makes every beacon frame start at index 3.
     */
    static final byte[] FLAGS = bytes(0x02, 0x01, 0x06);

    /** Flags, then an iBeacon frame: uuid 0x10..0x1F, the given major and minor, tx power. */
    static byte[] iBeacon(int major, int minor, int tx) {
        // Length 0x1A = 26 counts the 0xFF type byte, the four prefix bytes, 16 uuid bytes, two
        // bytes each for major and minor and one for tx power. The uuid starts at 3 + 1 + 1 + 4 =
        // 9, the offset the parser is expected to record.
        return concat(FLAGS, bytes(0x1A, 0xFF, 0x4C, 0x00, 0x02, 0x15), range(0x10, 16),
                bytes(major >> 8, major, minor >> 8, minor, tx));
    }

    /** Flags, then an AltBeacon frame: id 0x20..0x33, reference rssi, reserved byte. */
    static byte[] altBeacon(int tx, int reserved) {
        // Length 0x1B = 27: the type byte, four prefix bytes, the 20-byte id, then one byte each
        // for the reference rssi and the reserved value; the id again starts at index 9.
        return concat(FLAGS, bytes(0x1B, 0xFF, 0x4C, 0x00, 0xBE, 0xAC), range(0x20, 20), bytes(tx, reserved));
    }

    static byte[] samsungBeacon() {
        // Length 0x15 = 21: the type byte, a four-byte prefix that differs from the iBeacon one
        // only in its last byte, and 16 payload bytes from 0x40, with no major, minor or tx power;
        // the payload starts at index 9.
        return concat(FLAGS, bytes(0x15, 0xFF, 0x4C, 0x00, 0x02, 0x03), range(0x40, 16));
    }

    /** Flags, then URI beacon service data for https://www.example.com/ with tx power -20. */
    static byte[] uriBeacon() {
        // Two structures: length 3 of type 0x03 listing the service UUID bytes 0xD8, 0xFE, then
        // length 0x0E = 14 of type 0x16 service data with the same UUID bytes, a 0x00 byte, 0xEC
        // (-20 as a signed byte), a 0x01 byte, the seven ASCII bytes of "example" and a final
        // 0x00: 1 + 2 + 1 + 1 + 1 + 7 + 1 = 14.
        return concat(FLAGS, bytes(0x03, 0x03, 0xD8, 0xFE, 0x0E, 0x16, 0xD8, 0xFE, 0x00, 0xEC, 0x01),
                "example".getBytes(), bytes(0x00));
    }

    /** Flags and a device name: no beacon format. */
    static byte[] plainDevice() {
        // Length 5 covers type 0x09 and the four ASCII bytes of "Test"; the parser is expected to
        // give type 0 for it.
        return concat(FLAGS, bytes(0x05, 0x09), "Test".getBytes());
    }

    /**
     * A fresh ParseResult for each call; where reuse matters the test calls parseAdvertisement
     * itself.
     */
    static ParseResult parse(byte[] record) {
        ParseResult result = new ParseResult();
        BaseBeacon.parseAdvertisement(record, result);
        return result;
    }

    @Test
    public void parsingTellsTheFormatsApart() {
        // The expected type codes are 1 for iBeacon, 3 for AltBeacon, 4 for the samsungBeacon()
        // frame, 2 for URI and 0 for none; each binary frame records offset 9, past the flags, the
        // length and type bytes and the four-byte prefix.
        ParseResult r = parse(iBeacon(1, 2, -59));
        assertEquals(1, r.type);
        assertEquals(9, r.manufacturerData.offset);
        r = parse(altBeacon(-60, 0x7E));
        assertEquals(3, r.type);
        assertEquals(9, r.manufacturerData.offset);
        r = parse(samsungBeacon());
        assertEquals(4, r.type);
        assertEquals(9, r.samsungData.offset);
        r = parse(uriBeacon());
        assertEquals(2, r.type);
        assertEquals("https://www.example.com/", r.urlData.url);
        assertEquals(-20, r.txPower);
        assertEquals(0, parse(plainDevice()).type);
        // another company id, another 16-bit service UUID
        assertEquals(0, parse(concat(FLAGS, bytes(0x1A, 0xFF, 0x75, 0x00, 0x02, 0x15), range(0, 21))).type);
        // No FLAGS here: a lone service-data structure of length 5 whose UUID bytes are 0xAA, 0xFE
        // rather than the 0xD8, 0xFE of uriBeacon().
        assertEquals(0, parse(bytes(0x05, 0x16, 0xAA, 0xFE, 0x10, 0x00)).type);
    }

    @Test
    public void parsingStopsAtZeroLengthAndOverrunAndKeepsTheLastMatch() {
        // the last match wins
        assertEquals(1, parse(concat(uriBeacon(), iBeacon(1, 2, -59))).type);
        // nothing after a zero length is read
        assertEquals(0, parse(concat(FLAGS, bytes(0x00), iBeacon(1, 2, -59))).type);
        // a structure that would run past the end is dropped
        byte[] cut = iBeacon(1, 2, -59);
        // Dropping the last byte leaves the frame's declared length of 26 reaching one byte past
        // the end of the record.
        assertEquals(0, parse(java.util.Arrays.copyOf(cut, cut.length - 1)).type);
        // a reused result forgets the previous type
        ParseResult r = parse(iBeacon(1, 2, -59));
        // r still holds type 1 from the iBeacon parse when it is passed back in.
        BaseBeacon.parseAdvertisement(plainDevice(), r);
        assertEquals(0, r.type);
    }

    /**
     * Keeps the change flag of each onBeaconUpdated call in order, so the last entries describe
     * the latest update() calls.
     */
    static final class Updates implements BeaconUpdateListener {
        final List<Boolean> changed = new ArrayList<>();

        @Override
        public void onBeaconUpdated(BaseBeacon beacon, boolean change) {
            changed.add(change);
        }
    }

    /**
     * Only the rssi is set; the other two constructor arguments are null.
     */
    static BeaconSample sample(int rssi) {
        return new BeaconSample(null, rssi, null);
    }

    @Test
    public void proximityBandsWithHysteresis() {
        Updates updates = new Updates();
        SimpleAppleBeacon beacon = new SimpleAppleBeacon(1, parse(iBeacon(1, 2, -59)).manufacturerData, MAC, null);
        // addSample takes the tx power as a separate byte; the asserts read the average, distance
        // and band off the beacon itself after each update().
        BeaconBase tracker = new BeaconBase(beacon, updates);
        // rssi - tx = 8: 10^(-8/24) = 0.46 m, immediate
        tracker.addSample(sample(-51), (byte) -59);
        assertTrue(tracker.update());
        assertEquals(1, beacon.getProximity());
        assertEquals(0.464f, beacon.getDistance(), 0.001f);
        assertEquals(-51f, beacon.getAverageRssi(), 0.001f);
        // 0.68 m: between 0.5 and 1 an immediate beacon stays immediate
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        tracker.addSample(sample(-55), (byte) -59);
        tracker.update();
        assertEquals(1, beacon.getProximity());
        // 1 m: near; the oldest sample is out of the 9 s average
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        tracker.addSample(sample(-59), (byte) -59);
        tracker.update();
        assertEquals(2, beacon.getProximity());
        assertEquals(1, beacon.getRssi());
        // back to 0.68 m from near gives near
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        tracker.addSample(sample(-55), (byte) -59);
        tracker.update();
        assertEquals(2, beacon.getProximity());
        // 6.8 m: a near beacon stays near, 17.8 m: far, 6.8 m again: stays far
        int[] rssi = { -79, -89, -79 };
        int[] expected = { 2, 3, 3 };
        // Each step is again 10 s apart: -79 gives 10^(20/24) = 6.8 m and -89 gives 10^(30/24) =
        // 17.8 m.
        for (int i = 0; i < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            tracker.addSample(sample(rssi[i]), (byte) -59);
            tracker.update();
            assertEquals(expected[i], beacon.getProximity());
        }
        // no change of band -> update reports false, a change -> true
        assertEquals(Boolean.FALSE, updates.changed.get(updates.changed.size() - 1));
        assertEquals(Boolean.TRUE, updates.changed.get(updates.changed.size() - 2));
        // 25 s without samples empties the window: proximity 0, distance -1, update() false
        ShadowSystemClock.advanceBy(Duration.ofSeconds(25));
        assertFalse(tracker.update());
        assertEquals(0, beacon.getProximity());
        assertEquals(-1f, beacon.getDistance(), 0f);
    }

    @Test
    public void txPowerAndTypeRules() {
        Updates updates = new Updates();
        // a non-negative tx power is neither stored nor taken off the rssi
        SimpleAppleBeacon beacon = new SimpleAppleBeacon(1, parse(iBeacon(1, 2, -59)).manufacturerData, MAC, null);
        BeaconBase tracker = new BeaconBase(beacon, updates);
        // Tx power 0 is passed, so the average stays at the raw -40.
        tracker.addSample(sample(-40), (byte) 0);
        tracker.update();
        assertEquals(-40f, beacon.getAverageRssi(), 0f);
        // Without a usable tx power the expected band is 3, far, even at -40.
        assertEquals(3, beacon.getProximity());
        // reset drops to 0 and notifies once
        int before = updates.changed.size();
        tracker.reset();
        // The second reset finds proximity already 0 and adds no notification.
        tracker.reset();
        assertEquals(before + 1, updates.changed.size());
        assertEquals(0, beacon.getProximity());
        // a beacon of no known format gets samples but no distance
        SimpleGenericBeacon generic = new SimpleGenericBeacon(2, 0, MAC, null);
        BeaconBase other = new BeaconBase(generic, updates);
        other.addSample(sample(-30), (byte) -59);
        assertTrue(other.update());
        assertEquals(0, generic.getProximity());
        assertEquals(-1f, generic.getDistance(), 0f);
        assertEquals(1, generic.getRssi());
    }

    /**
     * The sentinel written after the beacon reads back only if createFromParcel consumed exactly
     * the beacon's bytes. CREATOR is declared on BaseBeacon, so the callers' casts check that the
     * right subclass comes back; the fields compared here are those every type shares.
     */
    static <T extends BaseBeacon> BaseBeacon roundTrip(T beacon) {
        Parcel p = Parcel.obtain();
        beacon.writeToParcel(p, 0);
        p.writeInt(0x5EED);
        p.setDataPosition(0);
        BaseBeacon copy = BaseBeacon.CREATOR.createFromParcel(p);
        // nothing of the beacon is left in the parcel
        assertEquals(0x5EED, p.readInt());
        p.recycle();
        assertEquals(beacon.getBeaconId(), copy.getBeaconId());
        assertEquals(beacon.getType(), copy.getType());
        assertEquals(beacon.getAddressString(), copy.getAddressString());
        assertEquals(beacon.getAddress(), copy.getAddress());
        assertEquals(beacon.getProximity(), copy.getProximity());
        assertEquals(beacon.getDistance(), copy.getDistance(), 0f);
        assertEquals(beacon.getLastSeenTime(), copy.getLastSeenTime());
        return copy;
    }

    @Test
    public void aCopiedBeaconKeepsItsOwnBytes() {
        SimpleAppleBeacon stored = new SimpleAppleBeacon(1, parse(iBeacon(5, 6, -59)).manufacturerData, MAC, null);
        SimpleAppleBeacon update = new SimpleAppleBeacon(1, parse(iBeacon(5, 7, -59)).manufacturerData, MAC, null);
        // update's bytes are then reparsed with minor 8, and the test expects stored still to
        // report 7, which holds only if stored does not share update's byte array.
        stored.copyFrom(update);
        // parseFrom returns true for a valid iBeacon frame and rewrites update in place.
        assertTrue(update.parseFrom(parse(iBeacon(5, 8, -59))));
        assertEquals(7, stored.getMinor());
        assertEquals(8, update.getMinor());
    }

    @Test
    public void parcelRoundTripOfEachType() {
        SimpleAppleBeacon apple = new SimpleAppleBeacon(1, parse(iBeacon(5, 6, -59)).manufacturerData, MAC, "one");
        // One sample at the tx power gives 1 m, band 2, which the copy is expected to carry.
        BeaconBase tracker = new BeaconBase(apple, new Updates());
        tracker.addSample(sample(-59), (byte) -59);
        tracker.update();
        Apple_iBeacon a = (Apple_iBeacon) roundTrip(apple);
        assertEquals(2, a.getProximity());
        assertEquals(6, a.getMinor());
        assertArrayEquals(range(0x10, 16), a.getProximityUuid());

        SimpleWebBeacon web = new SimpleWebBeacon(2, parse(uriBeacon()).urlData, MAC, null);
        assertEquals("https://www.example.com/", ((URIBeacon) roundTrip(web)).getUrl());

        // The reserved byte is passed both in the frame and as the last argument; the copy's tx
        // power -60 is the frame's reference rssi byte.
        SimpleAltBeacon alt = new SimpleAltBeacon(3, parse(altBeacon(-60, 0x7E)).manufacturerData, MAC, "alt", (byte) 0x7E);
        assertEquals(-60, ((AltBeacon) roundTrip(alt)).getTxPower());

        SimpleSamsungBeacon samsung = new SimpleSamsungBeacon(4, parse(samsungBeacon()).samsungData, MAC, "s");
        assertTrue(roundTrip(samsung) instanceof SamsungBeacon);

        // Type 9 comes from the constructor, not from any frame.
        assertEquals(9, roundTrip(new SimpleGenericBeacon(5, 9, MAC, null)).getType());
    }
}
