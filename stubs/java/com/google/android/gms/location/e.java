// Stand-in for Google Play services' LocationServices, under the shrunk name PreciousGPS uses
// (com.google.android.gms.location.e): e.a is the API a client is built with, e.b the fused location.
// The fused location hands on to the platform's LocationManager: a request listens to every enabled platform
// provider (only the passive one for PRIORITY_NO_POWER) on the caller's looper, so the platform's fixes reach
// the listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.h;

import java.util.HashMap;
import java.util.Map;

public final class e
{
	private e() {}

	public static final h.Api a = new h.Api();

	public static final FusedLocation b = new FusedLocation();

	/** FusedLocationProviderApi */
	public static final class FusedLocation
	{
		private final Map<d, LocationListener> platformListeners = new HashMap<d, LocationListener>();

		FusedLocation() {}

		/** requestLocationUpdates */
		public void a(h client, LocationRequest request, final d listener)
		{
			LocationManager manager = locationManager(client);
			LocationListener platformListener;
			synchronized (platformListeners)
			{
				platformListener = platformListeners.get(listener);
				if (platformListener == null)
				{
					platformListener = new LocationListener() {
						public void onLocationChanged(Location location) {
							listener.onLocationChanged(location);
						}
					};
					platformListeners.put(listener, platformListener);
				}
			}
			Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
			if (request.priority == LocationRequest.PRIORITY_NO_POWER)
			{
				manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.interval, 0f, platformListener, looper);
				return;
			}
			for (String provider : manager.getProviders(true))
			{
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
				{
					manager.requestLocationUpdates(provider, request.interval, 0f, platformListener, looper);
				}
			}
		}

		/** removeLocationUpdates */
		public void a(h client, d listener)
		{
			LocationManager manager = locationManager(client);
			LocationListener platformListener;
			synchronized (platformListeners)
			{
				platformListener = platformListeners.remove(listener);
			}
			if (platformListener != null)
			{
				manager.removeUpdates(platformListener);
			}
		}

		private static LocationManager locationManager(h client)
		{
			if (!client.c())
			{
				throw new IllegalStateException("GoogleApiClient is not connected yet.");
			}
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}
}
