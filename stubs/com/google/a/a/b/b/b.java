package com.google.a.a.b.b;

/**
 * Stand-in for the Google API client's media upload state (obfuscated name
 * com.google.a.a.b.b.b); {@link #a} is "not started".
 */
public enum b {
  a
}
