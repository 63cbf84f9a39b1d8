/*
 * Describes one element of the items list in ItemList, which is the identify response, carrying
 * path and id fields. Inherited setters and copy methods are overridden to return ErrorInfo.
 */
package io.rendazo.client.model;

import com.google.a.a.f.t;
import com.google.a.a.f.y;

/**
 * An item of the identify response.
 */
public final class ErrorInfo extends com.google.a.a.d.b {

  /** The error, if any. */
  @y private String error;

  /** The path. */
  @y public String path;

  /** The id. */
  @y
  @com.google.a.a.d.k
  public Long id;

  private ErrorInfo set(String s, Object o) {
    return (ErrorInfo) super.a(s, o);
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
   * b() and clone() both delegate to the same super.a() call, so they give the same kind of copy.
   */
  @Override
  public final t b() {
    return (ErrorInfo) super.a();
  }

  @Override
  public final Object clone() {
    return (ErrorInfo) super.a();
  }

}
