// Stand-in for Play services maps' wrapper (obfuscated com.google.android.gms.maps.e) that hands an
// info-window-click listener (g) to the map as its binder (internal.az).
package com.google.android.gms.maps;

public class e implements com.google.android.gms.maps.internal.az {

    public final c map;
    public final g listener;

    public e(c map, g listener) {
        this.map = map;
        this.listener = listener;
    }
}
