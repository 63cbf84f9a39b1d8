package com.google.a.a.b.c;

import com.google.a.a.c.e;
import com.google.a.a.c.h;
import com.google.a.a.c.u;
import com.google.a.a.f.t;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google API client's request (obfuscated name com.google.a.a.b.c.c): what the
 * request sends and where, and what came back. Its {@link com.google.a.a.f.y} fields and other
 * set values become the query.
 *
 * @param <T> the response type
 */
public abstract class c<T> extends t {
  private final a_2 client;
  private final String uriTemplate;

  /** The HTTP method. */
  public final String method;

  /** The content, or null. */
  public final e body;

  /** The class the response is parsed into. */
  public final Class<T> responseClass;

  /** Request headers. */
  public final Map<String, Object> headers = new LinkedHashMap<>();

  /** True turns the gzip compression of the content off. */
  public boolean gzip;

  /** The media uploader, or null. */
  public com.google.a.a.b.b.a upload;

  /** Headers of the last response. */
  public Map<String, List<String>> contentLength;

  /** Status code of the last response. */
  public int statusCode;

  /** Status message of the last response. */
  public String statusMessage;

  protected c(a_2 client, String method, String uriTemplate, e body, Class<T> responseClass) {
    this.client = client;
    this.method = method;
    this.uriTemplate = uriTemplate;
    this.body = body;
    this.responseClass = responseClass;
    if (client.applicationName != null) {
      headers.put("User-Agent", client.applicationName);
    }
  }

  /** Returns the service. */
  public a_2 a() {
    return client;
  }

  /** Sets a query parameter. */
  public c a(String name, Object value) {
    return (c) super.b(name, value);
  }

  /** Returns the service. */
  public final a_2 getService() {
    return a();
  }

  /** The URL of the request: base URL, path and query. */
  public final h buildContent() throws IOException {
    StringBuilder url = new StringBuilder(client.baseUrl).append(uriTemplate);
    Map<String, Object> query = new LinkedHashMap<>();
    try {
      for (Map.Entry<String, Field> entry : fields(getClass()).entrySet()) {
        query.put(entry.getKey(), entry.getValue().get(this));
      }
    } catch (IllegalAccessException e) {
      throw new IOException(e);
    }
    query.putAll(unknownKeys);
    for (Map.Entry<String, Object> entry : query.entrySet()) {
      if (entry.getValue() != null) {
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
      }
    }
    return new h(url.toString());
  }

  /** The exception for a response with an error status. */
  public IOException newResponseException(u response) {
    return new IOException(response.c + " " + response.d);
  }
}
