// Stand-in for Play services maps' wrapper (obfuscated com.google.android.gms.maps.d) that hands a
// marker-click listener (f) to the map as its binder (internal.br).
package com.google.android.gms.maps;

public class d implements com.google.android.gms.maps.internal.br {

    public final c map;
    public final f listener;

    public d(c map, f listener) {
        this.map = map;
        this.listener = listener;
    }
}
