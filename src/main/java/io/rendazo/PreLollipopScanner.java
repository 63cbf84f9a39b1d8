/*
 * Emulates scan modes before API 21 by switching startLeScan and stopLeScan on and off from its
 * own handler. startScan picks the scan and pause lengths from the mode. A start message then
 * scans for scanDuration and queues a stop with arg1 1, which queues the next start after
 * pauseDuration. stopScan cancels the cycle and, unless releasing, queues one last stop.
 */
package io.rendazo;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;

@TargetApi(18)
final class PreLollipopScanner extends LeScanner implements Handler.Callback {
  private boolean scanning;
  private int scanDuration;
  private int pauseDuration;
  private final BluetoothAdapter adapter;
  private boolean leScanActive;
  private final Handler handler;

  protected PreLollipopScanner(BluetoothAdapter adapter,
                                                               BluetoothAdapter.LeScanCallback callback) {    
    super(callback);
    scanning = false;
    leScanActive = false;
    // Handler(this) binds to the looper of the thread constructing the scanner, the one running
    // BeaconScanner's start message.
    handler = new Handler(this);
    this.adapter = adapter;
  }
  @Override
  public final void startScan(int scanMode) {
    if (!scanning) {
      scanning = true;
      switch (scanMode) {
        // Example: mode 0 scans 2 s out of every 10 s, mode 1 is 5 s on and 5 s off, mode 2
        // rescans at once after each 10 s scan; other values keep the last lengths.
        case 0:
          pauseDuration = 8000;
          scanDuration = 2000;          
          break;
        case 1:
          scanDuration = 5000;          
          pauseDuration = 5000;          
          break;
        case 2:
          scanDuration = 10000;          
          pauseDuration = 0;
          break;
        default:
          break;
      }
      Message.obtain(handler, SCAN_START).sendToTarget();
    }
  }  
  @Override
  public final void stopScan(boolean release) {
    if (scanning) {
      handler.removeMessages(SCAN_START);
      handler.removeMessages(SCAN_STOP);
      if (!release) {
        // This last stop has arg1 0, so it ends the radio scan without queuing another start.
        Message.obtain(handler, SCAN_STOP).sendToTarget();
      }
      scanning = false;
    }
  }
  
  private final static int SCAN_START = 1;
  private final static int SCAN_STOP = 2;
  @Override
  public final boolean handleMessage(Message msg) {
    switch (msg.what) {
      case SCAN_START:        
        leScanActive = adapter.startLeScan(null, callback);
        // The stop is queued even if startLeScan failed; it then only schedules the next attempt.
        handler.sendMessageDelayed(Message.obtain(null, SCAN_STOP, 1, 0), scanDuration);
        break;
        
      case SCAN_STOP:        
        if (leScanActive) {
          leScanActive = false;
          adapter.stopLeScan(callback);          
        }
        // arg1 == 1 starts the next scan cycle after the pause
        if (1 == msg.arg1) {
          handler.sendMessageDelayed(Message.obtain(null, SCAN_START), pauseDuration);
        }
        break;

      default:
        break;
    }
    return true;
  }  
}
