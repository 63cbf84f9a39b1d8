package io.rendazo.sync.spi;

import io.rendazo.spi.BeaconRecord;

/**
 * The record of a beacon that the sync tracker follows, as handed through the SDK's
 * {@link io.rendazo.spi.BeaconHolder}.
 */
public interface TrackedBeacon extends BeaconRecord {}
