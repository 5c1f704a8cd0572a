// Stand-in for Google Play services' location LocationListener, under the shrunk name PreciousGPS uses
// (com.google.android.gms.location.d).
package com.google.android.gms.location;

import android.location.Location;

public interface d
{
	void onLocationChanged(Location location);
}
