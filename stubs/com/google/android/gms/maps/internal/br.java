// Stand-in for Play services maps' marker-click listener binder (obfuscated
// com.google.android.gms.maps.internal.br).
package com.google.android.gms.maps.internal;

public interface br {
}
