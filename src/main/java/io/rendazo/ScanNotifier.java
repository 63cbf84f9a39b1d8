/*
 * One event sent to remote clients as a message and dispatched locally.
 */
package io.rendazo;

import android.os.Message;

interface ScanNotifier {
  Message createMessage();
  void dispatch();
}
