package io.rendazo.client.model;

import com.google.a.a.f.t;
import com.google.a.a.f.y;

/**
 * An item of the identify request.
 */
public final class BeaconEntry extends com.google.a.a.d.b {

  @y public String ab;

  @y public String ib;

  /** The name of this entry. */
  @y public String name;

  /** The uri of this entry. */
  @y public String uri;

  /**
   * Typed helper so the inherited setters return a BeaconEntry for chaining.
   */
  private BeaconEntry set(String s, Object o) {
    return (BeaconEntry) super.a(s, o);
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
    return (BeaconEntry) super.a();
  }

  /**
   * Same call as b(), cast to BeaconEntry. The two stay in step.
   */
  @Override
  public final Object clone() {
    return (BeaconEntry) super.a();
  }

}
