/*
 * Scans through BluetoothLeScanner with the given scan mode, no filters and immediate reporting
 * (report delay 0).
 */
package io.rendazo;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;

@TargetApi(21)
final class LollipopScanner extends LeScanner {
  private final BluetoothLeScanner leScanner;
  private ScanCallback scanCallback;

  private int scanMode;
  private ScanSettings settings = null;

  protected LollipopScanner(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
    super(callback);
    leScanner = adapter.getBluetoothLeScanner();
    // getBluetoothLeScanner returns null while Bluetooth is off; then no callback is made, and
    // start and stop do nothing.
    if (leScanner != null) {
      scanCallback = new LollipopScanCallback(this);
    }
  }

  @Override
  public final void startScan(int scanMode) {
    if (leScanner != null) {
      this.scanMode = scanMode;
      settings = (new ScanSettings.Builder()).setScanMode(scanMode).setReportDelay(0L)
          .build();
      leScanner.startScan(null, settings, scanCallback);
    }
  }
  @Override
  public final void stopScan(boolean release) {
    // On release the platform scanner is left untouched; otherwise pending results are flushed to
    // the callback before the scan stops.
    if (!release && leScanner != null) {
      leScanner.flushPendingScanResults(scanCallback);
      leScanner.stopScan(scanCallback);
    }
  }
}
