// Stand-in for Play services' GoogleMap.OnMarkerClickListener (obfuscated
// com.google.android.gms.maps.f). The app implements it without handlers, so it has none.
package com.google.android.gms.maps;

public interface f {
}
