package com.google.a.a.c.b;

/**
 * Stand-in for the Google HTTP client's java.net transport (obfuscated name
 * com.google.a.a.c.b.f); the work is in {@link com.google.a.a.c.y}.
 */
public final class f extends com.google.a.a.c.y {
}
