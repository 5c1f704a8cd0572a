// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps.CameraUpdate): the bounds to bring
// into view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate
{
	final LatLngBounds bounds;

	CameraUpdate(LatLngBounds bounds)
	{
		this.bounds = bounds;
	}
}
