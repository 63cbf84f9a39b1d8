package io.rendazo.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives connectivity broadcast messages, records the connection state
 * in the {@link BeaconTracker} and, while connected, runs the current task
 * of the tracker's sync service.
 */
final class ConnectivityReceiver extends BroadcastReceiver {

    /** Parent {@link BeaconTracker} that is used when handling the network
     *  connect and disconnect intents that are received.
     */
    final BeaconTracker tracker;

    /**
     * Constructs a new {@link ConnectivityReceiver} object which then tracks
     * the current state of device connectivity.
     *
     * @param tracker The {@link BeaconTracker} instance receiving beacon
     *    information and updates.
     */
    ConnectivityReceiver(BeaconTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Handles receiving messages from the Android framework that indicate when
     * the device connectivity has changed.
     *
     * @param context The Android context where this event is being handled.
     * @param intent The network connectivity intent being handled.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only connectivity broadcasts that carry extras are handled; anything else leaves the
        // state unchanged.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && intent.getExtras() != null) {
            NetworkInfo info = (NetworkInfo)intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Only CONNECTED counts as connected. Other states clear the flag only when
            // EXTRA_NO_CONNECTIVITY is true.
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                tracker.connected = true;
                if (tracker.connected && tracker.service != null) {
                    TaskQueue queue = tracker.service;
                    // On reconnect, the service's current task cuts its retry wait short, if there is one.
                    if (queue.current != null) {
                        queue.current.asyncTask.cancel();
                    }
                }
            } else {
                // The flag defaults to false, so a broadcast without it keeps the current state.
                boolean disconnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
                if (disconnect) {
                    tracker.connected = false;
                    if (tracker.connected && tracker.service != null) {
                        TaskQueue queue = tracker.service;
                        if (queue.current != null) {
                            queue.current.asyncTask.execute();
                        }
                    }
                }
            }
        }
    }
}
