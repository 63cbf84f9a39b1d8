package com.google.a.a.c;

/**
 * Stand-in for the Google HTTP client's URL (obfuscated name com.google.a.a.c.h).
 */
public final class h {
  private final String url;

  public h(String url) {
    this.url = url;
  }

  @Override
  public String toString() {
    return url;
  }
}
