/*
 * Reacts to Bluetooth adapter state broadcasts. When the adapter starts turning off, it asks the
 * scanner to stop and release. When the adapter is on again, it looks the adapter up again and
 * queues a scan start.
 */
package io.rendazo;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class AdapterStateReceiver extends BroadcastReceiver {
  final BeaconScanner scanner;
  
  AdapterStateReceiver(BeaconScanner scanner) {
    this.scanner = scanner;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent) {
    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
    if (BluetoothAdapter.STATE_TURNING_OFF == state) {
      scanner.scheduleScan(1);
    } else if (BluetoothAdapter.STATE_ON == state) {
      scanner.refreshAdapter();
      Message.obtain(scanner.handler, BeaconScanner.SCAN_START).sendToTarget();
    }
  }
}
