package com.google.a.a.b.c;

import com.google.a.a.c.r;
import com.google.a.a.c.u;
import com.google.a.a.c.w;

import java.io.IOException;

/**
 * Stand-in for the Google API client's response check (obfuscated name com.google.a.a.b.c.d):
 * after the previous interceptor, an error status throws the request's exception.
 */
public final class d implements w {
  private final c<?> request;
  private final w previous;
  private final r httpRequest;

  public d(c<?> request, w previous, r httpRequest) {
    this.request = request;
    this.previous = previous;
    this.httpRequest = httpRequest;
  }

  @Override
  public void a(u response) throws IOException {
    if (previous != null) {
      previous.a(response);
    }
    if (!response.a() && httpRequest.o) {
      throw request.newResponseException(response);
    }
  }
}
