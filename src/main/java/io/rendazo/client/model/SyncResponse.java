package io.rendazo.client.model;

import com.google.a.a.f.m;
import com.google.a.a.f.t;
import com.google.a.a.f.y;

import java.util.List;

/**
 * Content of the identify request.
 */
public final class SyncResponse extends com.google.a.a.d.b {

  /** The access token. */
  @y(a="access_token") public String accessToken;

  /** The items to identify. */
  @y
  public List<BeaconEntry> items;

  /**
   * Typed helper so the inherited setters return a SyncResponse for chaining.
   */
  private SyncResponse set(String s, Object o) {
    return (SyncResponse) super.a(s, o);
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
   * b() and clone() share one call cast to SyncResponse. Both must change together.
   */
  @Override
  public final t b() {
    return (SyncResponse) super.a();
  }

  @Override
  public final Object clone() {
    return (SyncResponse) super.a();
  }

  static {
    // Keeps the item class referenced.
    m.a(BeaconEntry.class);
  }
}
