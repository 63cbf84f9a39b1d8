/*
 * Adapts API 21 scan results to the legacy LeScanCallback held by its LollipopScanner, passing the
 * device, RSSI and raw record bytes.
 */
package io.rendazo;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.util.List;

final class LollipopScanCallback extends ScanCallback {
  final LollipopScanner owner;
  
  LollipopScanCallback(LollipopScanner owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onScanResult(int callbackType, ScanResult result) {
    ScanRecord record = result.getScanRecord();
    // Results without a scan record are dropped.
    if (record != null) {
      owner.callback.onLeScan(result.getDevice(), result.getRssi(), record.getBytes());  
    }
  }
  
  @Override
  public final void onBatchScanResults(List<ScanResult> results) {
    // Batch results and failures only reach the base class, not the beacon code.
    super.onBatchScanResults(results);
  }
  
  @Override
  public final void onScanFailed(int errorCode) {
    super.onScanFailed(errorCode);
  }
}
