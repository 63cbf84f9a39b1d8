package com.google.a.a.c;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Google HTTP client's request content (obfuscated name com.google.a.a.c.e):
 * empty when made with no data, else the data as JSON.
 */
public class e {
  private final Object data;

  public e() {
    this(null);
  }

  public e(Object data) {
    this.data = data;
  }

  /** The content type, or null for no content. */
  String b() {
    return data == null ? null : "application/json; charset=UTF-8";
  }

  /** Writes the content. */
  void a(OutputStream out) throws IOException {
    if (data != null) {
      out.write(String.valueOf(com.google.a.a.d.c.b(data)).getBytes(StandardCharsets.UTF_8));
    }
  }
}
