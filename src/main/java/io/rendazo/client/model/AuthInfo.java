package io.rendazo.client.model;

import com.google.a.a.f.t;
import com.google.a.a.f.y;

/**
 * Content of the app config request.
 *
 * <p/>
 * This object is required when issuing a {@link io.rendazo.client.BeaconOperations#config}
 * <p/>
 */
public final class AuthInfo extends com.google.a.a.d.b {

  /** The authorization data. */
  @y public String auth;

  /**
   * Lets the inherited setters return an AuthInfo, keeping chained calls typed.
   */
  private AuthInfo set(String s, Object o) {
    return (AuthInfo) super.a(s, o);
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
    return (AuthInfo) super.a();
  }

  /**
   * Same call as b(), cast to AuthInfo. The two must stay in step.
   */
  @Override
  public final Object clone() {
    return (AuthInfo) super.a();
  }

}
