package com.google.a.a.b.c.a;

/**
 * Stand-in for the Google API client's JSON service builder (obfuscated name
 * com.google.a.a.b.c.a.b).
 */
public abstract class b extends com.google.a.a.b.c.b {

  protected b(com.google.a.a.c.y transport, com.google.a.a.d.c jsonFactory, String rootUrl,
      String servicePath) {
    super(transport, jsonFactory, rootUrl, servicePath);
  }

  /** Sets the root URL. */
  public b d(String s) {
    super.a(s);
    return this;
  }

  /** Sets the service path. */
  public b e(String s) {
    super.b(s);
    return this;
  }

  /** Sets the application name. */
  public b f(String s) {
    super.c(s);
    return this;
  }
}
