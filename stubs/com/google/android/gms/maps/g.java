// Stand-in for Play services' GoogleMap.OnInfoWindowClickListener (obfuscated
// com.google.android.gms.maps.g). The app implements it without handlers, so it has none.
package com.google.android.gms.maps;

public interface g {
}
