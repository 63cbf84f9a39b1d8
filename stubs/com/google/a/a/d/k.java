package com.google.a.a.d;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the Google HTTP client's JSON string annotation (obfuscated name
 * com.google.a.a.d.k): a number field written as a JSON string.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface k {
}
