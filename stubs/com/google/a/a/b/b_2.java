package com.google.a.a.b;

import com.google.a.a.c.r;

/**
 * Stand-in for the Google API client's method override (obfuscated name com.google.a.a.b.b_2).
 */
public final class b_2 {

  /**
   * HttpURLConnection has no PATCH: such a request goes out as POST, naming its method in the
   * X-HTTP-Method-Override header.
   */
  public void b(r request) {
    if (request.h.equals("PATCH")) {
      request.b.put("X-HTTP-Method-Override", request.h);
      request.h = "POST";
    }
  }
}
