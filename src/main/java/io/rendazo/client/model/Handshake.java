package io.rendazo.client.model;

import com.google.a.a.f.t;
import com.google.a.a.f.y;

/**
 * Response of the app config request.
 */
public final class Handshake extends com.google.a.a.d.b {

  /** The heartbeat interval. */
  @y
  @com.google.a.a.d.k
  public Long heartbeat;

  /** The message queue settings. */
  @y public ServerConfig mq;

  /** The BLE settings. */
  @y private UuidList ble;

  /** Access token for later requests. */
  @y(a="access_token") public String accessToken;

  /**
   * Typed helper so the inherited setters return a Handshake for chaining.
   */
  private Handshake set(String s, Object o) {
    return (Handshake) super.a(s, o);
  }

  @Override
  public final com.google.a.a.d.b a(String s, Object o) {
    return set(s, o);
  }

  @Override
  public final t b(String s, Object o) {
    return set(s, o);
  }

  /**
   * b() and clone() make the same call and cast to Handshake, so both yield that type. The cast
   * fails otherwise.
   */
  @Override
  public final t b() {
    return (Handshake) super.a();
  }

  @Override
  public final Object clone() {
    return (Handshake) super.a();
  }
}
