// Stand-in for Play services maps' info-window-click listener binder (obfuscated
// com.google.android.gms.maps.internal.az).
package com.google.android.gms.maps.internal;

public interface az {
}
