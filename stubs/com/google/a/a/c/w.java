package com.google.a.a.c;

import java.io.IOException;

/**
 * Stand-in for the Google HTTP client's response interceptor type: called with each response
 * before it is handed back.
 */
public interface w {

  void a(u response) throws IOException;
}
