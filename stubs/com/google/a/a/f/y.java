package com.google.a.a.f;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the Google HTTP client's JSON key annotation (obfuscated name com.google.a.a.f.y):
 * marks a field that travels in JSON, under {@link #a()} or else the field's own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface y {

  /** The JSON name; empty for the field's name. */
  String a() default "";
}
