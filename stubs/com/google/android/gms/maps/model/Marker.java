package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' Marker (no registry serves Google Play services' maps): a marker on
 * the map, made by GoogleMap.addMarker from its MarkerOptions. It keeps its position, title and
 * icon; remove() takes it off the map's list of markers. Markers are compared by identity.
 */
public final class Marker {

	private final List<Marker> mMapMarkers;
	private LatLng mPosition;
	private String mTitle;
	final BitmapDescriptor icon;

	/**
	 * Called by GoogleMap.addMarker; onMap is the map's list, which the marker leaves on remove().
	 */
	public Marker(MarkerOptions options, List<Marker> onMap) {
		mMapMarkers = onMap;
		mPosition = options.position;
		mTitle = options.title;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void remove() {
		synchronized (mMapMarkers) {
			mMapMarkers.remove(this);
		}
	}
}
