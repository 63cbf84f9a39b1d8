package com.google.a.a.b;

/**
 * Stand-in for the Google API client's version constants (obfuscated name
 * com.google.a.a.b.a_2): this replacement speaks the 1.20 API that the code was built for.
 */
public final class a_2 {

  /** Major version. */
  public static final Integer a = 1;

  /** Minor version. */
  public static final Integer b = 20;

  /** Full version. */
  public static final String d = "1.20.0";
}
