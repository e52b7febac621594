/*
 * Stand-in for the Google Maps Android API v2 map fragment: keeps what it is given, draws no map.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment placed in a layout with a fragment tag. Its view is a plain empty view.
 */
public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	/**
	 * Never null: the same map for the life of the fragment.
	 */
	public GoogleMap getMap() {
		// Made on the first call here, whereas the real getMap can return null when the map is not
		// ready.
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
