// Stand-in for Google Play services' LocationServices (com.google.android.gms.location.LocationServices): API is
// the API a client is built with, FusedLocationApi the fused location. The fused location hands on to the
// platform's LocationManager: a request listens to every enabled platform provider (only the passive one for
// PRIORITY_NO_POWER) on the caller's looper, so the platform's fixes reach the listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices
{
	private LocationServices() {}

	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocation();

	private static final class FusedLocation implements FusedLocationProviderApi
	{
		private final Map<LocationListener, android.location.LocationListener> platformListeners =
			new HashMap<LocationListener, android.location.LocationListener>();

		FusedLocation() {}

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener)
		{
			LocationManager manager = locationManager(client);
			android.location.LocationListener platformListener;
			synchronized (platformListeners)
			{
				platformListener = platformListeners.get(listener);
				if (platformListener == null)
				{
					platformListener = new android.location.LocationListener() {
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
			// Any priority but no-power listens to every enabled provider alike, with no distance
			// filter, and the fastest interval is never used; the fused provider honours both the
			// priority and the fastest interval.
			for (String provider : manager.getProviders(true))
			{
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
				{
					manager.requestLocationUpdates(provider, request.interval, 0f, platformListener, looper);
				}
			}
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener)
		{
			LocationManager manager = locationManager(client);
			android.location.LocationListener platformListener;
			synchronized (platformListeners)
			{
				platformListener = platformListeners.remove(listener);
			}
			if (platformListener != null)
			{
				manager.removeUpdates(platformListener);
			}
		}

		private static LocationManager locationManager(GoogleApiClient client)
		{
			if (!client.isConnected())
			{
				throw new IllegalStateException("GoogleApiClient is not connected yet.");
			}
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}
}
