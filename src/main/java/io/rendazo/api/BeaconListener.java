package io.rendazo.api;

/**
 * Receives beacon events.
 */
public interface BeaconListener {
    /**
     * Called for each beacon event; the kind of event arrives as an int code.
     */
    void onBeaconEvent(Beacon beacon, int event);
}
