package io.rendazo.api;

import android.os.Parcelable;

/**
 * Represents a beacon that has been detected.
 */
public interface Beacon extends Parcelable {
    int getBeaconId();

    /**
     * BelmelixService compares this value with the one it last sent to decide whether to send again.
     */
    byte getSequence();

    /**
     * 0 unknown, 1 immediate, 2 near, 3 far.
     */
    byte getProximity();

    byte getTxPower();

    byte[] getServiceData();

    String getAddress();

    float getDistance();

    int getRssi();

    float getAverageRssi();

    /**
     * The elapsed realtime in milliseconds when this beacon was last seen.
     */
    long getLastSeenTime();

    long getFirstSeenTime();

    int getType();
}
