package com.google.a.a.a.a;

import android.os.Build;

/**
 * Stand-in for the Google HTTP client's Android utilities (obfuscated name
 * com.google.a.a.a.a.a_2).
 */
public final class a_2 {

  /** Whether the device runs at least the given SDK level. */
  public static boolean a(int minimumSdkLevel) {
    return Build.VERSION.SDK_INT >= minimumSdkLevel;
  }
}
