package io.rendazo.client.model;

import com.google.a.a.f.t;
import com.google.a.a.f.y;

/**
 * Information about the device the app runs on.
 */
public final class DeviceInfo extends com.google.a.a.d.b {

  /** The platform code. */
  @y
  @com.google.a.a.d.k
  public Long platform;

  /** The brand of the device. */
  @y public String brand;

  /** The model name of the device. */
  @y public String model;

  /** Platform (OS) version. */
  @y(a="os_ver") public String osVer;

  /**
   * Typed helper so the inherited setters return a DeviceInfo for chaining.
   */
  private DeviceInfo set(String s, Object o) {
    return (DeviceInfo) super.a(s, o);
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
   * b() and clone() make the same call and cast to DeviceInfo. The cast fails if another type
   * comes back.
   */
  @Override
  public final t b() {
    return (DeviceInfo) super.a();
  }

  @Override
  public final Object clone() {
    return (DeviceInfo) super.a();
  }

}
