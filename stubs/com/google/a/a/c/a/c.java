package com.google.a.a.c.a;

/**
 * Stand-in for the Google HTTP client's Apache transport (obfuscated name com.google.a.a.c.a.c),
 * which the code picks below SDK 9 only; it sends through {@link com.google.a.a.c.y} as well.
 */
public final class c extends com.google.a.a.c.y {
}
