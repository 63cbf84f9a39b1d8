// Stand-in for Play services' MarkerOptions (com.google.android.gms.maps.model.MarkerOptions), with
// the obfuscated fields the app sets: b the position, c_3 the title, e the icon.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public LatLng b;
    public String c_3;
    public a e;
}
