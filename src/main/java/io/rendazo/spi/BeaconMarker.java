package io.rendazo.spi;

/** Marker interface. */
public interface BeaconMarker {}
