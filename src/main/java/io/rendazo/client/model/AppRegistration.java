package io.rendazo.client.model;

import com.google.a.a.f.t;
import com.google.a.a.f.y;

/**
 * Content of the client register request: information about the app and the device.
 */
public final class AppRegistration extends com.google.a.a.d.b {

  /** The app id. */
  @y
  @com.google.a.a.d.k
  public Long app;

  /** The signature of the app. */
  @y public String sig;

  /** The device running the app. */
  @y public DeviceInfo device;

  /** The package name of the app. */
  @y(a="package") public String package__;

  /**
   * Typed helper so the inherited setters return an AppRegistration for chaining.
   */
  private AppRegistration set(String s, Object o) {
    return (AppRegistration) super.a(s, o);
  }

  @Override
  public final com.google.a.a.d.b a(String s, Object o) {
    return set(s, o);
  }

  @Override
  public final t b(String s, Object o) {
    return set(s, o);
  }

  /**
   * b() and clone() share one call cast to AppRegistration. Change both together.
   */
  @Override
  public final t b() {
    return (AppRegistration) super.a();
  }

  @Override
  public final Object clone() {
    return (AppRegistration) super.a();
  }

}
