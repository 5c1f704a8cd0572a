// Stand-in for Google Maps' Projection (com.google.android.gms.maps.Projection): the region of the map in view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection
{
	private final LatLngBounds inView;

	Projection(LatLngBounds inView)
	{
		this.inView = inView;
	}

	public VisibleRegion getVisibleRegion()
	{
		return new VisibleRegion(inView);
	}
}
