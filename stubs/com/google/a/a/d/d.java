package com.google.a.a.d;

import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for the Google HTTP client's JSON generator (obfuscated name com.google.a.a.d.d).
 */
public final class d {
  private final Writer writer;

  d(Writer writer) {
    this.writer = writer;
  }

  /** Writes the object as JSON. */
  public void a(Object value) throws IOException {
    writer.write(String.valueOf(c.b(value)));
    writer.flush();
  }
}
