// Stand-in for Google Play services' GoogleApiClient.ConnectionCallbacks, under the shrunk name PreciousGPS
// uses (com.google.android.gms.common.api.j).
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface j
{
	void onConnected(Bundle connectionHint);

	void onConnectionSuspended(int cause);
}
