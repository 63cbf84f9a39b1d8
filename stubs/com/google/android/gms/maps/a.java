// Stand-in for Play services' CameraUpdate (obfuscated com.google.android.gms.maps.a): field a is
// the camera's new target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class a {

    public final LatLng a;

    a(LatLng target) {
        this.a = target;
    }
}
