// Part of the Play services maps stand-in: the map object behind GoogleMap (c.a), keeping what the
// app gives it. Its calls declare RemoteException as the map service's calls do.
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapDelegate {

    /** The markers on the map, oldest first. */
    public final List<com.google.android.gms.maps.model.d> markers = new ArrayList<com.google.android.gms.maps.model.d>();
    /** The camera's targets, oldest first; the last one is where the camera is. */
    public final List<LatLng> cameraMoves = new ArrayList<LatLng>();
    public br markerClickListener;
    public az infoWindowClickListener;
    public boolean myLocationEnabled;

    /** setOnMarkerClickListener */
    public void a(br listener) throws RemoteException {
        markerClickListener = listener;
    }

    /** setOnInfoWindowClickListener */
    public void a(az listener) throws RemoteException {
        infoWindowClickListener = listener;
    }

    /** setMyLocationEnabled */
    public void c(boolean enabled) throws RemoteException {
        myLocationEnabled = enabled;
    }

    /** animateCamera to target over durationMs; the move is kept at once and then onFinish runs. */
    public void a(LatLng target, int durationMs, Runnable onFinish) throws RemoteException {
        cameraMoves.add(target);
        if (onFinish != null) {
            onFinish.run();
        }
    }
}
