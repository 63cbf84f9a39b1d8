package com.google.a.a.c;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the Google HTTP client's gzip content encoding (obfuscated name
 * com.google.a.a.c.f).
 */
public final class f {

  /** Wraps the stream so that what is written to it is gzip-compressed. */
  OutputStream a(OutputStream out) throws IOException {
    return new GZIPOutputStream(out);
  }
}
