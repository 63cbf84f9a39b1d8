package com.google.a.a.f;

/**
 * Stand-in for the Google HTTP client's data helper (obfuscated name com.google.a.a.f.m).
 */
public final class m {

  /**
   * Returns the null value of a class. The stand-in's JSON code leaves null fields out and needs
   * no marker object, so that value is plain null.
   */
  public static <T> T a(Class<T> type) {
    return null;
  }
}
