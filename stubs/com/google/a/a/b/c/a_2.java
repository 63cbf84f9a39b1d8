package com.google.a.a.b.c;

/**
 * Stand-in for the Google API client's service (obfuscated name com.google.a.a.b.c.a_2): the
 * settings its builder gathered.
 */
public abstract class a_2 {

  /** Makes the requests. */
  public final com.google.a.a.c.y requestFactory;

  private final com.google.a.a.d.c parser;
  final String baseUrl;
  final String applicationName;

  protected a_2(b builder) {
    this.requestFactory = builder.transport;
    this.parser = builder.jsonFactory;
    this.baseUrl = builder.rootUrl + builder.servicePath;
    this.applicationName = builder.applicationName;
  }

  /** Parses the responses. */
  public final com.google.a.a.d.c getParser() {
    return parser;
  }
}
