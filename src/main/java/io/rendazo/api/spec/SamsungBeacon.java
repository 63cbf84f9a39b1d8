package io.rendazo.api.spec;

import io.rendazo.api.Beacon;

/**
 * A specific implementation for Samsung beacons
 */
public interface SamsungBeacon extends Beacon {
}
