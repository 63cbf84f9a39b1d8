/*
 * Callback through which BeaconBase reports each beacon refresh and whether it changed.
 */
package io.rendazo;

interface BeaconUpdateListener {
    public abstract void onBeaconUpdated(BaseBeacon beacon, boolean changed);
}
