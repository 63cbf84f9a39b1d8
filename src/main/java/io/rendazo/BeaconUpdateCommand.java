/*
 * Carries one beacon update: remote clients get a message with type, argument and beacon, and
 * local dispatch happens only for type 4.
 */
package io.rendazo;

import android.os.Message;

import io.rendazo.api.Beacon;

final class BeaconUpdateCommand implements ScanNotifier {
  Beacon beacon;
  int type;
  int argument;
  
  BeaconUpdateCommand() {    
  }
  
  @Override
  public final void dispatch() {
    if (4 == type) {
      BeaconDispatcher.getInstance().dispatchBeacon(beacon, argument);
    }
  }

  @Override
  public final Message createMessage() {
    return Message.obtain(null, type, argument, 0, beacon);
  }
}
