package io.rendazo.api;

import io.rendazo.BeaconDispatcher;
import io.rendazo.BeaconSubscription;

/**
 * Creates new <code>BeaconBuilder</code>s, which are used to listen to the beacons
 * in the area.
 */
public final class Beacons {

    /**
     * Every call adds one more subscription to the shared dispatcher, even when earlier builders
     * are still registered.
     */
    public static BeaconBuilder newBuilder() {
        BeaconDispatcher dispatcher = BeaconDispatcher.getInstance();
        BeaconSubscription subscription = new BeaconSubscription(dispatcher);
        dispatcher.subscriptions.add(subscription);
        return subscription;
    }
}
