package com.google.a.a.c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google HTTP client's request (obfuscated name com.google.a.a.c.r): one
 * exchange over HttpURLConnection, the content gzip-compressed when an encoding is set.
 */
public final class r {

  /** Request headers. */
  public final Map<String, Object> b = new LinkedHashMap<>();

  /** Headers of the response. */
  public Map<String, List<String>> c;

  /** The content, or null. */
  public e f;

  /** The method. */
  public String h;

  /** Called with the response, or null. */
  public w l;

  /** Parses the response content. */
  public com.google.a.a.d.c m_2;

  /** The content encoding, or null. */
  public f n;

  /** Whether a response with an error status throws. */
  public boolean o = true;

  private final h url;

  r(String method, h url, e content) {
    this.h = method;
    this.url = url;
    this.f = content;
  }

  /** Sends the request and returns the response. */
  public u a() throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
    connection.setConnectTimeout(20000);
    connection.setReadTimeout(20000);
    connection.setRequestMethod(h);
    for (Map.Entry<String, Object> header : b.entrySet()) {
      connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
    }
    connection.setRequestProperty("Accept-Encoding", "gzip");
    if (f != null) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      if (f.b() != null) {
        OutputStream out = n == null ? bytes : n.a(bytes);
        f.a(out);
        out.close();
        if (n != null) {
          connection.setRequestProperty("Content-Encoding", "gzip");
        }
        connection.setRequestProperty("Content-Type", f.b());
      }
      connection.setDoOutput(true);
      connection.setFixedLengthStreamingMode(bytes.size());
      try (OutputStream body = connection.getOutputStream()) {
        bytes.writeTo(body);
      }
    }
    u response = new u(this, connection);
    c = connection.getHeaderFields();
    if (l != null) {
      l.a(response);
    }
    if (o && !response.a()) {
      response.c();
      throw new IOException(response.c + " " + response.d);
    }
    return response;
  }
}
