package com.google.a.a.f;

/**
 * Stand-in for the Google HTTP client's precondition checks (obfuscated name com.google.a.a.f.ag).
 */
public final class ag {

  /** Throws IllegalArgumentException when the argument check fails. */
  public static void a(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }
}
