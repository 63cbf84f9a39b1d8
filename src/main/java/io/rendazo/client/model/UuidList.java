/*
 * Holds the uuids list that Handshake, the app config response, carries in its ble field. The
 * overrides keep inherited setters and copies typed as UuidList.
 */
package io.rendazo.client.model;

import com.google.a.a.f.t;
import com.google.a.a.f.y;

import java.util.List;

/**
 * A set of UUIDs.
 */
public final class UuidList extends com.google.a.a.d.b {

  /** The UUIDs. */
  @y private List<String> uuids;

  private UuidList set(String s, Object o) {
    return (UuidList) super.a(s, o);
  }

  @Override
  public final com.google.a.a.d.b a(String s, Object o) {
    return set(s, o);
  }

  @Override
  public final t b(String s, Object o) {
    return set(s, o);
  }

  @Override
  public final t b() {
    return (UuidList) super.a();
  }

  /**
   * Like b(), this delegates to super.a(), so clone and b() give the same result.
   */
  @Override
  public final Object clone() {
    return (UuidList) super.a();
  }

}
