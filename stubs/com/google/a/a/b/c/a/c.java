package com.google.a.a.b.c.a;

/**
 * Stand-in for the Google API client's JSON request (obfuscated name com.google.a.a.b.c.a.c):
 * the content goes out as JSON.
 *
 * @param <T> the response type
 */
public abstract class c<T> extends com.google.a.a.b.c.c<T> {

  /** The JSON content, or null. */
  public final Object content;

  protected c(a client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    super(client, method, uriTemplate,
        content == null ? null : new com.google.a.a.c.e(content), responseClass);
    this.content = content;
  }

  /** Returns the service. */
  public a d() {
    return (a) super.a();
  }

  /** Sets a query parameter. */
  public c c(String name, Object value) {
    return (c) super.a(name, value);
  }
}
