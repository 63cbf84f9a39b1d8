/*
 * Builder-style handle that holds one client's beacon and range callbacks. setContext initialises
 * the shared BeaconDispatcher and starts BeaconsService unless a starter is attached. stop
 * detaches this handle and, when it is the last one, shuts the service down.
 */
package io.rendazo;

import android.content.Context;
import android.content.Intent;

import io.rendazo.api.BeaconBuilder;
import io.rendazo.api.BeaconListener;
import io.rendazo.api.RangeListener;

public final class BeaconSubscription implements BeaconBuilder {

    final BeaconDispatcher dispatcher;
    BeaconListener beaconCallback;
    RangeListener eventCallback;

    public BeaconSubscription(BeaconDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.beaconCallback = null;
        this.eventCallback = null;
    }

    @Override
    public final BeaconBuilder setContext(Context context) {
        // Does nothing when a starter is already attached or the context is null.
        if (dispatcher.starter == null && context!=null) {
            dispatcher.init(context);
            Intent intent = new Intent(context, BeaconsService.class);
            intent.putExtra("flags", 0);
            context.startService(intent);
        }
        return this;
    }

    @Override
    public final BeaconBuilder setListener(BeaconListener beaconCallback) {
        this.beaconCallback = beaconCallback;
        return this;
    }

    @Override
    public final BeaconBuilder setRangeListener(RangeListener eventCallback) {
        this.eventCallback = eventCallback;
        return this;
    }

    @Override
    public final void stop() {
        dispatcher.subscriptions.remove(this);
        // Teardown happens only when the last subscription is removed. stopService uses the
        // dispatcher's context, which is then cleared even if no starter was attached, so the next
        // init or attachStarter call restores it.
        if (dispatcher.subscriptions.size() == 0) {
            if (dispatcher.starter != null) {
                dispatcher.starter.release();
                dispatcher.starter = null;
                Intent intent = new Intent(dispatcher.context, BeaconsService.class);
                dispatcher.context.stopService(intent);
            }
            dispatcher.context = null;
        }
    }
}
