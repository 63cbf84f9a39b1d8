/*
 * Holds scanner status as a state and detail pair, sent to clients as message 2 and passed locally
 * to notifyClients.
 */
package io.rendazo;

import android.os.Message;

final class StatusCommand implements ScanNotifier {
  private int detail;
  private int state;
  
  StatusCommand() {
    detail = 0;
  }

  public final void setStatus(int state, int detail) {
    this.state = state;
    this.detail = detail;
  }
  
  @Override
  public final void dispatch() {
    LocalClient.notifyClients(state, detail);
  }

  @Override
  public final Message createMessage() {
    return Message.obtain(null, 2, state, detail);
  }
}
