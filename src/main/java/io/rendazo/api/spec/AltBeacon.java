package io.rendazo.api.spec;

import io.rendazo.api.Beacon;

/**
 * A specific implementation for AltBeacon beacons
 */
public interface AltBeacon extends Beacon {
}
