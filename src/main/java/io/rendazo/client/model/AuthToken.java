/*
 * Holds the response that RegisterRequest parses into, with a single auth field. Its overrides
 * make inherited setters and copies return AuthToken.
 */
package io.rendazo.client.model;

import com.google.a.a.f.t;
import com.google.a.a.f.y;

/**
 * Response of the client register request.
 */
public final class AuthToken extends com.google.a.a.d.b {

  /** The authorization data. */
  @y public String auth;

  /**
   * Both two-argument overrides below route here, so chained calls keep the AuthToken type.
   */
  private AuthToken set(String s, Object o) {
    return (AuthToken) super.a(s, o);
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
    return (AuthToken) super.a();
  }

  @Override
  public final Object clone() {
    return (AuthToken) super.a();
  }

}
