/*
 * Turns the timed signal samples of one beacon into a distance and a proximity level, written into
 * that beacon. addSample appends a sample and stamps lastSeen. update, called repeatedly, prunes
 * old samples, averages the recent ones and reports to the listener. reset forces proximity 0.
 */
package io.rendazo;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

final class BeaconBase { // package private

    /**
     * Added to the average RSSI before the distance formula; it is static, so it applies to every
     * tracked beacon.
     */
    public static int rssiOffset = 0;
    protected final BaseBeacon beacon;
    protected BeaconUpdateListener listener = null;
    protected float pathLossExponent = 24.0f;
    private List<BeaconSample> samples = new ArrayList<>();

    BeaconBase(BaseBeacon beacon, BeaconUpdateListener listener) {
        this.beacon = beacon;
        this.listener = listener;
    }

    private void setProximity(byte proximity) {
        this.beacon.proximityChangedAt = SystemClock.elapsedRealtime();
        this.beacon.oldProximity = this.beacon.proximity;
        this.beacon.proximity = proximity;
    }

    public final BaseBeacon getBeacon() {
        return beacon;
    }

    /**
     * A negative txPower is stored and subtracted from the sample, so -70 with -59 becomes -11; a
     * zero or positive txPower leaves both unchanged.
     */
    final void addSample(BeaconSample sample, byte txPower) {
        this.beacon.lastSeen = sample.timestamp;
        if (txPower < 0) {
            this.beacon.txPower = txPower;
            sample.rssi -= txPower;
        }
        this.samples.add(sample);
    }

    // returns false once no samples remain
    public final boolean update() {

        long now = SystemClock.elapsedRealtime();
        long expireTime = now - 25000;
        // Removal from the front stops at the first sample newer than 25 s, so it relies on
        // samples being added in timestamp order.
        while (!samples.isEmpty() && samples.get(0).timestamp<= expireTime) {
            samples.remove(0);
        }

        boolean changed = false;

        // With no samples left, the beacon is cleared and reported as changed on every call, and
        // update returns false.
        if (samples.isEmpty()) {
            beacon.distance = -1f;
            beacon.samples = 0;
            setProximity((byte) 0);
            listener.onBeaconUpdated(beacon, true);
        } else {
            // Only samples from the last 9 s are averaged. If every remaining sample is 9 to 25 s
            // old, unique is 0, average and distance stay as they were, and the listener gets
            // false while update still returns true.
            long baseTime = now - 9000;
            int total = 0;
            int unique = 0;
            for (int i = 0; i < samples.size(); i++) {
                BeaconSample sample = samples.get(i);
                if (sample.timestamp > baseTime) {
                    unique++;
                    total += sample.rssi;
                }
            }
            beacon.samples = unique;
            if (unique > 0) {  // there are samples
                beacon.averageRssi = (float) total / unique;
                // A type 0 beacon keeps its average but gets no distance or proximity.
                if (beacon.getType() != 0) {
                    // distance = 10^((averageRssi + rssiOffset) / -pathLossExponent). An
                    // average of -24 with rssiOffset 0 and exponent 24 gives 10.
                    beacon.distance = (float) Math.pow(10.0, (beacon.averageRssi + rssiOffset) / -pathLossExponent);
                    byte newProximity = beacon.proximity;
                    float distance = beacon.distance;
                    if (!(distance < 0F)) {
                        // The 0.5-1 m and 5-10 m bands keep the current level as hysteresis. At
                        // 0.8 m a beacon at level 1 stays 1 while one at level 3 becomes 2, and at
                        // 7 m a beacon at level 0 becomes 2.
                        if (distance < 0.5f) {
                            newProximity = 1;
                        } else if (distance < 1.f) {
                            newProximity = (newProximity == 1) ? (byte) 1 : (byte) 2;
                        } else if (distance < 5.f) {
                            newProximity = 2;
                        } else if (distance < 10f) {
                            newProximity = (newProximity <= 2) ? (byte) 2 : (byte) 3;
                        } else {
                            newProximity = 3;
                        }
                        if (newProximity != beacon.proximity) {
                            changed = true;
                        }
                        if (changed) {
                            setProximity(newProximity);
                        }
                    }
                }
            }
            listener.onBeaconUpdated(beacon, changed);
            changed = true;
        }
        return changed;
    }

    /**
     * Does nothing when proximity is already 0, so repeated resets notify only once.
     */
    public final void reset() {
        if (beacon.proximity != 0) {
            beacon.averageRssi = 0;
            beacon.distance = -1f;
            beacon.samples = 0;
            setProximity((byte) 0);
            listener.onBeaconUpdated(beacon, true);
        }
    }
}
