/*
 * Gives the platform scanners a common form: create picks LollipopScanner from API 21 on and
 * PreLollipopScanner before it, and both report results to the same LeScanCallback.
 */
package io.rendazo;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

abstract class LeScanner {
  protected final BluetoothAdapter.LeScanCallback callback;

  protected LeScanner(BluetoothAdapter.LeScanCallback callback) {
    this.callback = callback;
  }

  static LeScanner create(BluetoothAdapter adapter,
                                                             BluetoothAdapter.LeScanCallback callback) {
    LeScanner scanner;
    if (Build.VERSION.SDK_INT >= 21) {
      scanner = new LollipopScanner(adapter, callback);
    } else {
      scanner = new PreLollipopScanner(adapter, callback);
    }
    return scanner;
  }

  /**
   * scanMode is the dispatcher state that BeaconScanner passes in.
   */
  abstract void startScan(int scanMode);
  abstract void stopScan(boolean release);
}
