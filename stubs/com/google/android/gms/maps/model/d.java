// Stand-in for Play services' Marker (obfuscated com.google.android.gms.maps.model.d): a marker on
// the map, with the position, title and icon it was added with.
package com.google.android.gms.maps.model;

public final class d {

    public final LatLng position;
    public final String title;
    public final a icon;

    public d(MarkerOptions options) {
        position = options.b;
        title = options.c_3;
        icon = options.e;
    }
}
