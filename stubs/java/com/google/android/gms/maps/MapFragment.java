// Stand-in for Google Maps' MapFragment (com.google.android.gms.maps.MapFragment): a platform Fragment whose
// view is a plain View (nothing is drawn) and whose GoogleMap, once that view exists, keeps markers, camera and
// listeners.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment
{
	private GoogleMap map;

	public MapFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = new View(inflater.getContext());
		map = new GoogleMap(view);
		return view;
	}

	/** The map, or null while the fragment has no view. */
	public final GoogleMap getMap()
	{
		return getView() != null ? map : null;
	}
}
