// Stand-in for Play services' BitmapDescriptorFactory (obfuscated com.google.android.gms.maps.model.b).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class b {

    /** fromBitmap */
    public static a a(Bitmap bitmap) {
        return new a(bitmap);
    }
}
