// Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location
// .FusedLocationProviderApi): location updates for a listener, asked for and removed; see LocationServices.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi
{
	/**
	 * Returns nothing here; the real method returns a PendingResult.
	 */
	void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

	void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
