package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' CameraUpdate (no registry serves Google Play services' maps): a camera
 * move made by CameraUpdateFactory, applied by GoogleMap.animateCamera. A null zoom keeps the
 * current zoom.
 */
public final class CameraUpdate {

	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
