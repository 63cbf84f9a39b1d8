package com.google.a.a.a.a.a;

/**
 * Stand-in for the holder of the shared Android JSON factory (obfuscated name
 * com.google.a.a.a.a.a.b).
 */
public final class b {

  /** The shared factory. */
  public static final a a = new a();
}
