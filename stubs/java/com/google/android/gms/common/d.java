// Stand-in for Google Play services' GoogleApiClient.OnConnectionFailedListener, under the shrunk name
// PreciousGPS uses (com.google.android.gms.common.d).
package com.google.android.gms.common;

public interface d
{
	void onConnectionFailed(a_2 result);
}
