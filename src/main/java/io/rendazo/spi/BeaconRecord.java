package io.rendazo.spi;

import io.rendazo.api.Beacon;

/**
 * A record tied to a specific beacon.
 */
public interface BeaconRecord {

  /** Returns the beacon this record references. */
  Beacon getBeacon();

  /** Returns the id of the beacon this record references, or 0 while it is not known. */
  long getBeaconId();
}
