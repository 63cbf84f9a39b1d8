// Stand-in for Play services' SupportMapFragment (obfuscated com.google.android.gms.maps.j), a map
// renderer: a plain stand-in whose view is an empty map area and whose map object (c) keeps the
// markers and camera moves given to it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class j extends android.support.v4.app.Fragment {

    private c map;

    /** onCreateView: the map's view. */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new c();
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xffe5e3df);
        return view;
    }

    /** getMap: null until the view exists. */
    public final c p() {
        return map;
    }
}
