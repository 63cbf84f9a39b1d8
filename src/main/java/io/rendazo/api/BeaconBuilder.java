package io.rendazo.api;

import android.content.Context;

/**
 * Allows you to start listening for beacon events.
 */
public interface BeaconBuilder {

    /**
     * Sets your application context.
     * @param context Your app's context.
     * @return the beacon builder
     */
    BeaconBuilder setContext(final Context context);

    /**
     * Sets the listener that receives beacon events.
     *
     * @param listener the beacon event listener
     * @return the beacon builder
     */
    BeaconBuilder setListener(BeaconListener listener);

    /**
     * Sets the listener that receives range changes.
     *
     * @param listener the range listener
     * @return the beacon builder
     */
    BeaconBuilder setRangeListener(RangeListener listener);

    /**
     * Stops listening for beacons.
     */
    void stop();
}
