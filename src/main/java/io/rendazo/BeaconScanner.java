/*
 * Drives Bluetooth LE scanning on the service's looper with two handler messages, start and stop,
 * and forwards each scan result to a BeaconHandler on the same looper. The constructor looks up
 * the adapter, registers the adapter-state receiver and queues a start. A start only proceeds when
 * not already scanning and the adapter is enabled. A stop halts the platform scanner, reports
 * status to clients through the ClientHub, and can queue a new start after scanPeriod. With arg2
 * == 1, a stop also drops the adapter, resets every tracker and discards pending beacon messages.
 * BeaconHandler and ClientHub read the shared fields removeCommand, updateCommand, hub and
 * released.
 */
package io.rendazo;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

@TargetApi(18)
public final class BeaconScanner implements BluetoothAdapter.LeScanCallback, Handler.Callback {

  protected BluetoothAdapter adapter = null;
  private boolean scanning = false;
  private int scanDelay = 0;
  private int scanPeriod = 5000;
  private boolean pending = false;

  private StatusCommand statusCommand = new StatusCommand();
  RemoveBeaconCommand removeCommand = new RemoveBeaconCommand();
  BeaconUpdateCommand updateCommand = new BeaconUpdateCommand();

  BroadcastReceiver adapterReceiver = new AdapterStateReceiver(this);
  public final Handler handler;
  final ClientHub hub;
  private final BeaconHandler beaconHandler;
  boolean released = false;
  private LeScanner leScanner = null;

  public BeaconScanner(ClientHub hub, Handler serviceHandler) {    
    handler = new Handler(serviceHandler.getLooper(), this);    
    this.hub = hub;
    beaconHandler = new BeaconHandler(this, serviceHandler.getLooper());

    // The adapter must be looked up before the queued start runs, because a start does nothing
    // while adapter is null.
    refreshAdapter();
    IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    hub.service.registerReceiver(adapterReceiver, filter);      

    Message.obtain(handler, SCAN_START).sendToTarget();
  }

  final void refreshAdapter() {
    BluetoothManager manager = (BluetoothManager) hub.service.getSystemService(Context.BLUETOOTH_SERVICE);

    if (manager != null) {
      adapter = manager.getAdapter();
    }
  }

  private void notifyStatus(boolean stopped) {
    statusCommand.setStatus(0, stopped ? 1 : 0);
    hub.broadcast(statusCommand);
  }
  
  // release == 1 drops the adapter and all tracked beacons after stopping
  public final void scheduleScan(int release) {
    // Pending starts and stops are dropped, so the stop sent next is the only one left; it has
    // arg1 0, so it never queues a restart.
    handler.removeMessages(SCAN_START);
    handler.removeMessages(BeaconScanner.SCAN_STOP);
    Message.obtain(handler, BeaconScanner.SCAN_STOP, 0, release).sendToTarget();
  }
  /**
   * SCAN_NOTIFY is used as arg1 and never as what, so sharing the value 1 with SCAN_START does not
   * clash.
   */
  static final int SCAN_NOTIFY = 1;
  static final int SCAN_START = 1;
  static final int SCAN_STOP = 2;
  
  @Override
  public final boolean handleMessage(Message msg) {
    switch (msg.what) {
      case SCAN_START:
        if (!scanning && adapter != null && adapter.isEnabled()) {
          if (leScanner == null) {
            leScanner = LeScanner.create(adapter, this);
          }
          // The dispatcher's state becomes the scan mode: PreLollipopScanner maps 0, 1 and 2 to
          // scan and pause lengths, and LollipopScanner passes it to ScanSettings.
          int state = BeaconDispatcher.getInstance().state;
          leScanner.startScan(state);
          scanning = true;
          statusCommand.setStatus(1, 0);
          hub.broadcast(statusCommand);
          // With scanDelay above 0, a stop with arg1 1 follows after scanDelay ms, and that stop
          // queues the next start after scanPeriod (5000 ms), giving a repeating cycle.
          if (scanDelay > 0) {
            handler.sendMessageDelayed(Message.obtain(handler, SCAN_STOP, SCAN_NOTIFY, 0), scanDelay);
          }
        }
        break;
        
      case SCAN_STOP:
        boolean doRelease = 1 == msg.arg2;
        // A stop that arrives after a release finds adapter null and skips this block.
        if (scanning && adapter != null) {
          scanning = false;          
          if (leScanner != null) {
            leScanner.stopScan(doRelease);
          }

          // Once stopScanning has set released, this branch sends no stopped status; otherwise it
          // waits 500 ms on the handler thread before reporting.
          if (!released) {
            try {
              Thread.sleep(500);
            }
            catch (InterruptedException ex) {
            }
            notifyStatus(false);
          }
        }
        // arg1 == 1 restarts the scan after the scan period
        if (SCAN_NOTIFY == msg.arg1) {
          handler.sendMessageDelayed(Message.obtain(null, SCAN_START), scanPeriod);
        }
        if (doRelease) {
          adapter = null;
          for (BeaconBase tracker : beaconHandler.beaconsByAddress.values()) {
            tracker.reset();
          }
          // Pending tracker re-checks (2) and unprocessed samples (1) are discarded, while lost
          // checks (3) stay queued.
          beaconHandler.handler.removeMessages(2);
          beaconHandler.handler.removeMessages(1);
          leScanner = null;
          notifyStatus(true);
        }
        break;

      default:
        break;
    }
    return true;
  }
  @Override
  public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    // Posting the sample as message 1 moves parsing and tracker updates onto BeaconHandler's
    // looper instead of the scan callback.
    BeaconSample sample = new BeaconSample(device, rssi, scanRecord);
    Message.obtain(beaconHandler.handler, 1, sample).sendToTarget();
  }  
}
