// Stand-in for Play services' GoogleMap (obfuscated com.google.android.gms.maps.c): field a is the
// map itself (internal.MapDelegate), which keeps the markers, listeners and camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.MapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;

public class c {

    public final MapDelegate a = new MapDelegate();

    /** clear: removes all markers. */
    public final void a() {
        a.markers.clear();
    }

    /** addMarker */
    public final com.google.android.gms.maps.model.d a(MarkerOptions options) {
        com.google.android.gms.maps.model.d marker = new com.google.android.gms.maps.model.d(options);
        a.markers.add(marker);
        return marker;
    }
}
