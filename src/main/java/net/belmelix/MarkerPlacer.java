/*
 * Runs once the marker image has loaded, and that one bitmap becomes the icon of every marker.
 * Each marker the map returns is kept in the fragment's markers list. The three arrays are read by
 * the same index, so longitudes and titles must be at least as long as latitudes.
 */
package net.belmelix;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

// places the merchant's store markers on the map and centers the camera on them
final class MarkerPlacer implements ImageLoadListener {
	final MerchantMapFragment fragment;
	final double latitudes[];
	final double longitudes[];
	final String titles[];

	MarkerPlacer(MerchantMapFragment fragment, double latitudes[], double longitudes[], String titles[]) {
		this.fragment = fragment;
		this.latitudes = latitudes;
		this.longitudes = longitudes;
		this.titles = titles;
	}

	@Override
	public final void onImageLoaded(ImageSource source, Bitmap bitmap) {
		double centroidLong = 0.0;
		com.google.android.gms.maps.model.a descriptor = com.google.android.gms.maps.model.b.a(bitmap);
		double centroidLat = 0.0;
		for (int i = 0; i < latitudes.length; i++) {
			MarkerOptions opts = new MarkerOptions();
			opts.b = new LatLng(latitudes[i], longitudes[i]);
			opts.c_3 = titles[i];
			opts.e = descriptor;
			// A null result is not stored, but its coordinates still count toward the center.
			com.google.android.gms.maps.model.d marker = fragment.map.a(opts);
			if (marker != null) {
				fragment.markers.add(marker);
			}
			centroidLat += latitudes[i];
			centroidLong += longitudes[i];
		}

		// The center is the plain mean of all coordinates: latitudes 10 and 20 give 15.
		LatLng center = new LatLng(centroidLat / latitudes.length, centroidLong / latitudes.length);
		com.google.android.gms.maps.a update = com.google.android.gms.maps.b.a(center);
		try {
			// A RemoteException from the map is rethrown as an unchecked exception.
			fragment.map.a.a(update.a, 1000, null);
		} catch (RemoteException e) {
			throw new com.google.android.gms.maps.model.e(e);
		}
	}
}
