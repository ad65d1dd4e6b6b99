package com.google.android.gms.maps;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (no registry serves Google Play services' maps). The map is
 * a renderer that is not rebuilt here: this plain map draws nothing, but keeps what the app sets on
 * it: its markers, its camera (moved at once, without animation) and the listeners.
 *
 * Beyond the members the app calls, it has only what a test needs to act as the user and to see
 * the map: performMapLongClick(LatLng) and performMarkerClick(Marker) call the listeners the app
 * set, as a long press on the map or a tap on a marker would, and getMarkers() lists the markers
 * on the map. The camera is read with getCameraPosition() and getProjection().
 */
public final class GoogleMap {

	private static final String TAG = GoogleMap.class.getName();

	/** Size used while the map view is not laid out. */
	private static final int DEFAULT_WIDTH = 480;
	private static final int DEFAULT_HEIGHT = 800;

	private final SupportMapFragment mFragment;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapLongClickListener mMapLongClickListener;

	public interface OnMarkerClickListener {
		/**
		 * @return true when the listener handled the tap; false lets the map centre the marker.
		 */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	/**
	 * Only named by the app's animateCamera calls, which pass null: it declares no callback.
	 */
	public interface CancelableCallback {
	}

	GoogleMap(SupportMapFragment fragment) {
		mFragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers);
		synchronized (mMarkers) {
			mMarkers.add(marker);
		}
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		float zoom = update.zoom != null ? update.zoom : mCamera.zoom;
		mCamera = new CameraPosition(update.target, zoom);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		animateCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	/**
	 * Projection of the current camera on the map view (or a default size when it is not laid out).
	 */
	public Projection getProjection() {
		View view = mFragment.getView();
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0)
			return new Projection(mCamera, DEFAULT_WIDTH, DEFAULT_HEIGHT);
		return new Projection(mCamera, view.getWidth(), view.getHeight());
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mMapLongClickListener = listener;
	}

	/**
	 * For tests: what a long press on the map at point does.
	 */
	public void performMapLongClick(LatLng point) {
		Log.d(TAG, "Long click at " + point.latitude + "," + point.longitude);
		if (mMapLongClickListener != null)
			mMapLongClickListener.onMapLongClick(point);
	}

	/**
	 * For tests: what a tap on marker does. Unless the listener handles it, the camera is centred
	 * on the marker.
	 */
	public boolean performMarkerClick(Marker marker) {
		Log.d(TAG, "Tap on marker " + marker.getTitle());
		boolean handled = mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
		if (!handled)
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		return handled;
	}

	/**
	 * For tests: a copy of the list of markers on the map, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		synchronized (mMarkers) {
			return new ArrayList<Marker>(mMarkers);
		}
	}
}
