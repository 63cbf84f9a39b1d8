package io.rendazo.client;

import com.google.a.a.f.t;
import com.google.a.a.f.y;

/**
 * Base class for all Beacons requests.
 *
 * @param <T> type of response
 */
public abstract class BeaconRequest<T> extends com.google.a.a.b.c.a.c<T> {

  /**
   * Create a request for the beacons service.
   *
   * @param service the beacons service
   * @param method HTTP method ([GET], [POST], ...)
   * @param uriTemplate URI template for the path relative to the base URL.
   * @param content A POJO that can be serialized into JSON or {@code null} for none.
   * @param responseClass Response class to parse into
   */
  public BeaconRequest(BeaconService service, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    // content may be null to send no body. responseClass fixes the type the reply is parsed into.
    super(service, method, uriTemplate, content, responseClass);
  }

  /** @return the service */
  @Override
  public final com.google.a.a.b.c.a_2 a() {
    // The cast relies on the constructor accepting only a BeaconService.
    return (BeaconService) super.d();
  }

  /**
   * Subclasses override this and narrow the return type. The cast fails if the superclass call
   * returns something other than a BeaconRequest.
   */
  public BeaconRequest<T> set(String parameterName, Object value) {
    return (BeaconRequest) super.c(parameterName, value);
  }

  /**
   * All three inherited setters route through set, so a subclass override of set covers every
   * path.
   */
  @Override
  public com.google.a.a.b.c.a.c c(String s, Object o) {
    return set(s, o);
  }

  @Override
  public com.google.a.a.b.c.c a(String s, Object o) {
    return set(s, o);
  }

  @Override
  public t b(String s, Object o) {
    return set(s, o);
  }

  /** OAuth 2.0 token for the current user. */
  @y(a="oauth_token")
  private String oauthToken;

  /** Data format for the response.*/
  @y private String alt;

  /** Selector specifying which fields to include in a partial response.*/
  @y private String fields;

  /** API key.*/
  @y private String key;

  /** Whether to return the response with indentations and line breaks.*/
  @y private Boolean prettyPrint;

  /** IP address of the site where the request originates. */
  @y private String userIp;

  /** Quota user. */
  @y private String quotaUser;

}
