package com.google.a.a.c;

/**
 * Stand-in for the Google HTTP client's transport (obfuscated name com.google.a.a.c.y): makes
 * requests that go out over the JDK's HttpURLConnection.
 */
public abstract class y {

  /** Builds a request. */
  public r a(String method, h url, e content) {
    return new r(method, url, content);
  }
}
