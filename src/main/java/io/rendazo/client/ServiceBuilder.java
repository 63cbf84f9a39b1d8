package io.rendazo.client;

import com.google.a.a.c.y;

/** Builder for the cloud service.*/
public final class ServiceBuilder extends com.google.a.a.b.c.a.b {

  /**
   * Returns a new builder with the given transport and json factory.
   *
   * @param transport The transport to use for requests.
   * @param jsonFactory The factory to use for (de)serializing json.
   */
  public ServiceBuilder(y transport, com.google.a.a.d.c jsonFactory) {
    // Default root URL and service path. The private setters below can replace them.
    super(transport, jsonFactory, "https://api.example/_ah/api/", "beacons/v3/");
  }

  private ServiceBuilder setRootUrl(String s) {
    // This cast succeeds only while the superclass setter hands back a ServiceBuilder. The
    // service-path and application-name setters rely on the same.
    return (ServiceBuilder) super.d(s);
  }

  private ServiceBuilder setServicePath(String s) {
    return (ServiceBuilder) super.e(s);
  }

  /**
   * Each inherited setter signature forwards to one typed method. Root URL, service path and
   * application name therefore behave the same whichever overload is called.
   */
  @Override
  public final com.google.a.a.b.c.b a(String s) {
    return setRootUrl(s);
  }

  @Override
  public final com.google.a.a.b.c.b b(String s) {
    return setServicePath(s);
  }

  @Override
  public final com.google.a.a.b.c.b c(String s) {
    return setApplicationName(s);
  }

  @Override
  public final com.google.a.a.b.c.a.b d(String s) {
    return setRootUrl(s);
  }

  @Override
  public final com.google.a.a.b.c.a.b e(String s) {
    return setServicePath(s);
  }

  @Override
  public final com.google.a.a.b.c.a.b f(String s) {
    return setApplicationName(s);
  }

  public final ServiceBuilder setApplicationName(String s) {
    return (ServiceBuilder) super.f(s);
  }
}
