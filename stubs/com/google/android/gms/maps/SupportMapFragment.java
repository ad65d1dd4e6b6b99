package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps' SupportMapFragment (no registry serves Google Play services' maps): a
 * support Fragment that shows a plain, empty View where the map would be drawn, and holds the
 * GoogleMap that keeps what the app sets on it.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	/**
	 * The fragment's map; the same one on every call.
	 */
	public GoogleMap getMap() {
		if (mMap == null)
			mMap = new GoogleMap(this);
		return mMap;
	}
}
