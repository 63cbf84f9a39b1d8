package net.belmelix;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by BelmelixService for Bluetooth and network changes. Bluetooth turned off asks the
 * UI to prompt for it; a network change updates the service's noNetwork flag.
 */
final class BluetoothStateReceiver extends BroadcastReceiver {
    final BelmelixService service;

    BluetoothStateReceiver(BelmelixService svc) {
        service = svc;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            service.requestBluetoothEnable(state != BluetoothAdapter.STATE_OFF);
        } else {
            service.noNetwork = AuthPrefs.getNetworkType(context) == 0;
        }
    }
}
