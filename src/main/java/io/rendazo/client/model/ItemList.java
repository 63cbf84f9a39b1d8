/*
 * Holds the response that IdentifyRequest parses into: a list of ErrorInfo elements. The overrides
 * keep inherited setters and copies typed as ItemList.
 */
package io.rendazo.client.model;

import com.google.a.a.f.t;
import com.google.a.a.f.y;

import java.util.List;

/**
 * Response of the identify request.
 */
public final class ItemList extends com.google.a.a.d.b {

  /** The items of the response. */
  @y public List<ErrorInfo> items;

  /**
   * Both two-argument overrides below go through here, casting the result of super.a back to
   * ItemList.
   */
  private ItemList set(String s, Object o) {
    return (ItemList) super.a(s, o);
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
    return (ItemList) super.a();
  }

  @Override
  public final Object clone() {
    return (ItemList) super.a();
  }

}
