package io.rendazo.client.model;

import com.google.a.a.f.t;
import com.google.a.a.f.y;

/**
 * Settings of the message queue connection, sent with the app config response.
 */
public final class ServerConfig extends com.google.a.a.d.b {

  /** The client id for the connection. */
  @y(a="client_id") public String clientId;

  /** The range path. */
  @y(a="range_path") public String rangePath;

  /** The client path. */
  @y(a="client_path") public String clientPath;

  /** The user name to use in connecting to the message queue. */
  @y public String user;

  /** The password to use in connecting to the message queue. */
  @y public String pswd;

  /** The address of the plain socket. */
  @y private String addr;

  /** The address of the TLS socket. */
  @y(a="tls_addr") public String tlsAddr;

  /** The keep-alive interval. */
  @y(a="keep_alive")
  @com.google.a.a.d.k
  public Long keepAlive;

  /**
   * Typed helper so the inherited setters return a ServerConfig. This keeps chained calls on the
   * message queue settings typed.
   */
  private ServerConfig set(String s, Object o) {
    return (ServerConfig) super.a(s, o);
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
   * b() and clone() make the identical call and cast to ServerConfig. The cast throws if the
   * superclass returns another type.
   */
  @Override
  public final t b() {
    return (ServerConfig) super.a();
  }

  @Override
  public final Object clone() {
    return (ServerConfig) super.a();
  }
}
