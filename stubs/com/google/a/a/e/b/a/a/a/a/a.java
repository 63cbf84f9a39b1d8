package com.google.a.a.e.b.a.a.a.a;

import java.util.Base64;

/**
 * Stand-in for the Google API client's repackaged Base64 codec (obfuscated name
 * com.google.a.a.e.b.a.a.a.a.a).
 */
public final class a {

  /** Encodes the bytes as standard Base64 on one line; null gives null. */
  public static String a(byte[] data) {
    return data == null ? null : Base64.getEncoder().encodeToString(data);
  }
}
