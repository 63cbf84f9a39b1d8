package io.rendazo.spi;

/** Gives access to a beacon record. */
public interface BeaconHolder {

  /** Returns the held record. */
  public BeaconRecord getRecord();
}
