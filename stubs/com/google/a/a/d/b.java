package com.google.a.a.d;

import com.google.a.a.f.t;

import java.io.IOException;

/**
 * Stand-in for the Google HTTP client's generic JSON object (obfuscated name com.google.a.a.d.b),
 * the base of the model classes.
 */
public class b extends t {

  /** Sets the value of the given name. */
  public b a(String name, Object value) {
    return (b) super.b(name, value);
  }

  /** Returns a copy. */
  public b a() {
    return (b) super.b();
  }

  /** Returns the object as JSON text. */
  public String c() throws IOException {
    return c.b(this).toString();
  }

  @Override
  public String toString() {
    return String.valueOf(c.b(this));
  }
}
