// Stand-in for Play services' CameraUpdateFactory (obfuscated com.google.android.gms.maps.b).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class b {

    /** newLatLng */
    public static a a(LatLng target) {
        return new a(target);
    }
}
