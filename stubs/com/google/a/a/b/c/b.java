package com.google.a.a.b.c;

/**
 * Stand-in for the Google API client's service builder (obfuscated name com.google.a.a.b.c.b):
 * transport, JSON factory, root URL, service path and application name.
 */
public abstract class b {
  final com.google.a.a.c.y transport;
  final com.google.a.a.d.c jsonFactory;
  String rootUrl;
  String servicePath;
  String applicationName;

  protected b(com.google.a.a.c.y transport, com.google.a.a.d.c jsonFactory, String rootUrl,
      String servicePath) {
    this.transport = transport;
    this.jsonFactory = jsonFactory;
    this.rootUrl = rootUrl;
    this.servicePath = servicePath;
  }

  /** Sets the root URL. */
  public b a(String s) {
    rootUrl = s;
    return this;
  }

  /** Sets the service path. */
  public b b(String s) {
    servicePath = s;
    return this;
  }

  /** Sets the application name, sent as the User-Agent. */
  public b c(String s) {
    applicationName = s;
    return this;
  }
}
