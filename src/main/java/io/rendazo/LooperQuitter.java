/*
 * Quits the looper of whichever thread runs it, letting messages already due finish first.
 */
package io.rendazo;

import android.os.Looper;

final class LooperQuitter implements Runnable {
  final BeaconsService service;
  
  LooperQuitter(BeaconsService service) {
    this.service = service;
  }
  
  @Override
  public final void run() {
    Looper.myLooper().quitSafely();
  }
}
