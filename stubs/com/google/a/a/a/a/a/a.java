package com.google.a.a.a.a.a;

/**
 * Stand-in for the Google HTTP client's Android JSON factory (obfuscated name
 * com.google.a.a.a.a.a.a); the work is in {@link com.google.a.a.d.c}.
 */
public final class a extends com.google.a.a.d.c {
}
