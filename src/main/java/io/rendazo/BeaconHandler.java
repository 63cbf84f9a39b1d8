package io.rendazo;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import io.rendazo.spec.SimpleAltBeacon;
import io.rendazo.spec.SimpleAppleBeacon;
import io.rendazo.spec.SimpleGenericBeacon;
import io.rendazo.spec.SimpleSamsungBeacon;
import io.rendazo.spec.SimpleWebBeacon;

import java.util.HashMap;
import java.util.Map;

/**
 * Processes scan samples and tracker re-checks on the looper it is given. Message 1 carries a
 * BeaconSample, message 2 and the lost check 3 carry a BeaconBase. There is one tracker per device
 * address.
 */
@TargetApi(18)
final class BeaconHandler implements Handler.Callback, BeaconUpdateListener {
  /**
   * Ids are pre-incremented, so the first beacon gets id 1. The counter is static, so ids are
   * shared by every instance.
   */
  private static int nextBeaconId = 0;

  Map<String, BeaconBase> beaconsByAddress = new HashMap<>();
  Handler handler;
  private final BeaconScanner scanner;
  /**
   * One parse result is reused for every sample. Its contents hold only until the next
   * parseAdvertisement call.
   */
  private ParseResult scanData = new ParseResult();

  public BeaconHandler(BeaconScanner scanner, Looper looper) {
    this.scanner = scanner;
    handler = new Handler(looper, this);
  }
  @Override
  public final boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 1: {
        BeaconSample sample = (BeaconSample) msg.obj;

        BaseBeacon.parseAdvertisement(sample.scanRecord, scanData);
        byte txPower = 0;
        String address = sample.device.getAddress();
        BeaconBase tracker = beaconsByAddress.get(address);
        if (tracker == null) {
          BaseBeacon beacon = null;
          switch (scanData.type) {
            case 1:
              beacon = new SimpleAppleBeacon(++BeaconHandler.nextBeaconId, scanData.manufacturerData, address, sample.device.getName());
              break;

            case 2:
              beacon = new SimpleWebBeacon(++BeaconHandler.nextBeaconId, scanData.urlData, address, sample.device.getName());
              break;

            case 3:
              beacon = new SimpleAltBeacon(++BeaconHandler.nextBeaconId, scanData.manufacturerData, address, sample.device.getName(),
                  byteAt(scanData.manufacturerData.data, scanData.manufacturerData.offset + 21));
              break;

            case 4:
              beacon = new SimpleSamsungBeacon(++BeaconHandler.nextBeaconId, scanData.samsungData, address, sample.device.getName());
              break;

            default:
              beacon = new SimpleGenericBeacon(++BeaconHandler.nextBeaconId, scanData.type, address, sample.device.getName());
              break;
          }

          tracker = new BeaconBase(beacon, this);
          beaconsByAddress.put(address, tracker);
        }
        else {
          tracker.getBeacon().parseFrom(scanData);
        }
        // The device and raw record are dropped before the sample is handed to the tracker.
        sample.device = null;
        sample.scanRecord = null;
        if (2 == scanData.type) {
          txPower = scanData.txPower;
        }
        else if (1 == scanData.type || 3 == scanData.type) {
          // Tx power sits 20 bytes past the start of the manufacturer data. Out-of-range data
          // gives 0.
          txPower = byteAt(scanData.manufacturerData.data, 20 + scanData.manufacturerData.offset);
        }
        else if (4 == scanData.type) {
          txPower = byteAt(scanData.samsungData.data, 5 + scanData.samsungData.offset);
        }

        tracker.addSample(sample, txPower);
        // Proximity 0 starts the one-second re-check loop for this tracker.
        if (tracker.getBeacon().proximity == 0) {
          scheduleUpdate(tracker);
        }
        break;
      }
      case 3: // the lost check, posted when the sample window emptied
      case 2: {
        BeaconBase tracker = (BeaconBase)msg.obj;
        // While update() returns true, the tracker is checked again in a second. Once it returns
        // false, one lost check follows five minutes later unless a new sample cancels it.
        if (msg.what == 2 && tracker.update()) {
          scheduleUpdate(tracker);
        } else if (SystemClock.elapsedRealtime() - tracker.beacon.lastSeen > 300000L) {
          // not seen for five minutes: report it lost and forget it
          scanner.removeCommand.beacon = tracker.beacon;
          scanner.hub.broadcast(scanner.removeCommand);
          beaconsByAddress.remove(tracker.beacon.getAddressString());
        } else {
          handler.sendMessageDelayed(Message.obtain(null, 3, tracker), 300000L);
        }
        break;
      }
      default:
        break;
    }
    return true;
  }

  /**
   * Returns 0 for a null array or an index outside it, so a short record never throws.
   */
  private static byte byteAt(byte[] data, int index) {
    return data != null && index >= 0 && index < data.length ? data[index] : 0;
  }

  /**
   * Delivered as message 2 to this handler after 1000 ms, unless one is already pending. Cancels
   * a pending lost check.
   */
  private void scheduleUpdate(BeaconBase tracker) {
    handler.removeMessages(3, tracker);
    if (!handler.hasMessages(2, tracker)) {
      handler.sendMessageDelayed(Message.obtain(null, 2, tracker), 1000);
    }
  }
  @Override
  public final void onBeaconUpdated(BaseBeacon beacon, boolean updateProximity) {
    BeaconUpdateCommand updateCommand = scanner.updateCommand;
    updateCommand.beacon = beacon;
    updateCommand.type = 4;
    updateCommand.argument = 0;
    if (updateProximity) {
      updateCommand.argument |= 1;
    }
    updateCommand.argument |= 2;
    scanner.hub.broadcast(scanner.updateCommand);
  }

}
