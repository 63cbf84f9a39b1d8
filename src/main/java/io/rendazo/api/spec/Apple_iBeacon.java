package io.rendazo.api.spec;

import io.rendazo.api.Beacon;

/**
 * A specific implementation for Apple iBeacons
 */
public interface Apple_iBeacon extends Beacon {
    byte[] getProximityUuid();

    /**
     * Major and minor are unsigned 16-bit values from 0 to 65535.
     */
    int getMajor();

    int getMinor();
}
