/*
 * Map fragment for one merchant's stores, whose id it reads from the m argument. Once the view
 * exists it takes the map, registers itself for two map callbacks and switches one map setting on.
 * It then asks the service client for the merchant's stores in the activity's city. Each time g
 * runs it reports a Merchant Map screen with the merchant id to the tracker. MarkerPlacer adds the
 * placed markers to markers.
 */
package net.belmelix;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class MerchantMapFragment extends com.google.android.gms.maps.j
	implements com.google.android.gms.maps.f, com.google.android.gms.maps.g
{
	ImageLoadListener imageCallback;
	com.google.android.gms.maps.c map;
	/**
	 * Filled by MarkerPlacer with each marker the map returns.
	 */
	List<com.google.android.gms.maps.model.d> markers;

	public MerchantMapFragment()
	{
		markers = new ArrayList<com.google.android.gms.maps.model.d>();
		imageCallback = null;
	}

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		return super.a(inflater, container, bundle);
	}

	@Override
	public final void a(View v, Bundle bundle)
	{
		super.a(v, bundle);
		// When p() gives null, no listener is registered and no stores are fetched.
		map = p();
		int merchant = i.getInt("m");
		if (map != null)
		{
			// register this fragment as the map's listeners
			try {
				if (this == null) {
					map.a.a((com.google.android.gms.maps.internal.br) null);
				} else {
					// The wrapper routes the map's events to this fragment.
					map.a.a(new com.google.android.gms.maps.d(map, this));
				}
			} catch (RemoteException e) {
				// Every map call here rethrows RemoteException as an unchecked exception.
				throw new com.google.android.gms.maps.model.e(e);
			}
			try {
				if (this == null) {
					map.a.a((com.google.android.gms.maps.internal.az) null);
				} else {
					map.a.a(new com.google.android.gms.maps.e(map, this));
				}
			} catch (RemoteException e) {
				throw new com.google.android.gms.maps.model.e(e);
			}
			try {
				map.a.c(true);
			} catch (RemoteException e) {
				throw new com.google.android.gms.maps.model.e(e);
			}
			map.a();
			MainActivity activity = (MainActivity)u;
			// Stores are fetched only while the activity holds its service, and the results go to
			// the service's stores callback.
			if (activity.service != null)
			{
				BelmelixService svc = activity.service;
				svc.client.fetchStores(merchant, activity.cityId, svc.storesCallback);
			}
		}
	}

	@Override
	public final void g()
	{
		super.g();
		int merchant = i.getInt("m");
		MainApp application = (MainApp)u.getApplication();
		com.google.android.gms.b.o tracker = application.getTracker();
		// The screen name is set before the hit is built, with custom value 3 set to the merchant
		// id.
		tracker.a("&cd", "Merchant Map");
		tracker.a(new com.google.android.gms.b.l().a(3, String.valueOf(merchant)).a());
	}
}
