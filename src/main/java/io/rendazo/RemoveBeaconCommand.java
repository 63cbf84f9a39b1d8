/*
 * Announces a lost beacon: clients get message 3 with its id, and local dispatch uses argument 4.
 */
package io.rendazo;

import android.os.Message;

import io.rendazo.api.Beacon;

final class RemoveBeaconCommand implements ScanNotifier {
  Beacon beacon;
  
  RemoveBeaconCommand() {
  }
  
  @Override
  public final void dispatch() {
    BeaconDispatcher.getInstance().dispatchBeacon(beacon, 4);
  }

  @Override
  public final Message createMessage() {
    return Message.obtain(null, 3, beacon.getBeaconId(), 0);     
  }
}
