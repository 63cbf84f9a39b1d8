package com.google.a.a.b.c.a;

/**
 * Stand-in for the Google API client's JSON service (obfuscated name com.google.a.a.b.c.a.a).
 */
public abstract class a extends com.google.a.a.b.c.a_2 {

  protected a(b builder) {
    super(builder);
  }
}
