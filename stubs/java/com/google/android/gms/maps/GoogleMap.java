// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps.GoogleMap), with the members PreciousMapView
// uses. Nothing is drawn: the map keeps its markers, its camera (as the bounds in view) and its listeners. It
// reports a camera change when the camera moves and when its view is resized (the region in view changes), and
// a tap on the map at a marker's position reaches the marker-click listener as a touch would (tap).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
	public interface OnCameraChangeListener
	{
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	private final View view;
	private final List<Marker> markers = new ArrayList<Marker>();
	/** The whole world (as far as the map's projection reaches) is in view until the camera moves. */
	private LatLngBounds camera = new LatLngBounds(new LatLng(-85.05, -180.0), new LatLng(85.05, 180.0));
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap(View view)
	{
		this.view = view;
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int width = right - left;
				int height = bottom - top;
				if (width > 0 && height > 0 && (width != oldRight - oldLeft || height != oldBottom - oldTop))
				{
					// The bounds in view stay as they were, while the real map's visible region
					// changes with its size.
					cameraChanged();
				}
			}
		});
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		markers.add(marker);
		return marker;
	}

	/** Removes all markers. */
	public void clear()
	{
		markers.clear();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		markerClickListener = listener;
	}

	public Projection getProjection()
	{
		return new Projection(camera);
	}

	/** A bounds update needs the map's size, so it throws until the map view has been laid out. */
	public void moveCamera(CameraUpdate update)
	{
		if (view.getWidth() == 0 || view.getHeight() == 0)
		{
			throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
		}
		camera = update.bounds;
		cameraChanged();
	}

	/**
	 * A tap on the map at the given point: the topmost marker there goes to the marker-click listener.
	 * Returns whether the listener consumed the click.
	 */
	public boolean tap(LatLng point)
	{
		for (int index = markers.size() - 1; index >= 0; index--)
		{
			Marker marker = markers.get(index);
			if (marker.getPosition().latitude == point.latitude && marker.getPosition().longitude == point.longitude)
			{
				// On false the real map centres the marker and shows its info window; nothing
				// follows here.
				return markerClickListener != null && markerClickListener.onMarkerClick(marker);
			}
		}
		return false;
	}

	private void cameraChanged()
	{
		if (cameraChangeListener != null)
		{
			LatLng target = new LatLng((camera.southwest.latitude + camera.northeast.latitude) / 2.0,
				(camera.southwest.longitude + camera.northeast.longitude) / 2.0);
			cameraChangeListener.onCameraChange(new CameraPosition(target));
		}
	}
}
