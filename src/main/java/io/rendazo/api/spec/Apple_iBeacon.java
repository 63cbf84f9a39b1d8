package io.rendazo.api.spec;

import io.rendazo.api.Beacon;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * The identity and current reading: uuid, major, minor, txPower, proximity and distance.
     */
    JSONObject toJson() throws JSONException;
}
