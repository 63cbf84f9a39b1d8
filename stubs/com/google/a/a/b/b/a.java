package com.google.a.a.b.b;

import com.google.a.a.c.e;
import com.google.a.a.c.f;
import com.google.a.a.c.h;
import com.google.a.a.c.r;
import com.google.a.a.c.u;
import com.google.a.a.c.y;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Google API client's media uploader (obfuscated name com.google.a.a.b.b.a):
 * sends the media in one POST.
 */
public final class a {

  /** Headers for the upload request. */
  public Map<String, Object> b_3 = new LinkedHashMap<>();

  /** Whether gzip is turned off. */
  public boolean e;

  /** The upload state. */
  public b a_3 = b.a;

  /** Whether the upload is direct. */
  public boolean c;

  private final e media;
  private final y transport;

  public a(e media, y transport) {
    this.media = media;
    this.transport = transport;
  }

  /** Uploads the media in one request. */
  public u a(h url) throws IOException {
    r request = transport.a("POST", url, media);
    request.b.putAll(b_3);
    if (!e) {
      request.n = new f();
    }
    return request.a();
  }

  /** Uploads the media; the stand-in sends it as one piece, as {@link #a(h)} does. */
  public u b(h url) throws IOException {
    return a(url);
  }
}
