package com.google.a.a.c;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google HTTP client's response (obfuscated name com.google.a.a.c.u).
 */
public final class u {

  /** The status code. */
  public final int c;

  /** The status message. */
  public final String d;

  /** The request. */
  public final r e;

  private final HttpURLConnection connection;

  u(r request, HttpURLConnection connection) throws IOException {
    this.e = request;
    this.connection = connection;
    this.c = connection.getResponseCode();
    this.d = connection.getResponseMessage();
  }

  /** Whether the status is a success (2xx). */
  public boolean a() {
    return c >= 200 && c < 300;
  }

  /** The content, inflated when it came gzip-compressed. */
  public InputStream b() throws IOException {
    InputStream in = c < 400 ? connection.getInputStream() : connection.getErrorStream();
    if (in == null) {
      return new ByteArrayInputStream(new byte[0]);
    }
    return "gzip".equalsIgnoreCase(connection.getContentEncoding()) ? new GZIPInputStream(in) : in;
  }

  /** Drops the content. */
  public void c() throws IOException {
    connection.disconnect();
  }

  /** The charset of the content, UTF-8 unless the content type names another. */
  public Charset f() {
    String type = connection.getContentType();
    int at = type == null ? -1 : type.indexOf("charset=");
    return at < 0 ? StandardCharsets.UTF_8 : Charset.forName(type.substring(at + 8).trim());
  }
}
