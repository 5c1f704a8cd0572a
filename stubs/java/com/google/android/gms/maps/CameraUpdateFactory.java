// Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps.CameraUpdateFactory), with the
// member PreciousMapView uses. Nothing is drawn, so the padding in pixels does not change the bounds in view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
	private CameraUpdateFactory() {}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		return new CameraUpdate(bounds);
	}
}
