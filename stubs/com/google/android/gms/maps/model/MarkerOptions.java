package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions (no registry serves Google Play services' maps): the
 * settings GoogleMap.addMarker builds a Marker from. Only the setters the app calls.
 */
public final class MarkerOptions {

	LatLng position;
	String title;
	BitmapDescriptor icon;
	boolean draggable;
	float anchorU = 0.5F;
	float anchorV = 1.0F;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	/**
	 * Point of the icon (fractions of its width and height) placed on the marker's position.
	 */
	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}
}
