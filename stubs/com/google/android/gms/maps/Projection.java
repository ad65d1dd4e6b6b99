package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' Projection (no registry serves Google Play services' maps): turns a
 * point into screen pixels of the map view and back, for the camera it was taken at. Web Mercator:
 * the world is 256 * 2^zoom pixels wide and high, and the camera target is at the view's centre.
 */
public final class Projection {

	private static final double TILE_SIZE = 256;
	/** Sine of the latitude is clamped here (about 89.19 degrees), short of the pole's infinity. */
	private static final double MAX_SIN_LAT = 0.9999;

	private final double mWorldSize;
	private final double mCenterX;
	private final double mCenterY;
	private final int mHalfWidth;
	private final int mHalfHeight;

	Projection(CameraPosition camera, int viewWidth, int viewHeight) {
		mWorldSize = TILE_SIZE * Math.pow(2, camera.zoom);
		mCenterX = worldX(camera.target.longitude);
		mCenterY = worldY(camera.target.latitude);
		mHalfWidth = viewWidth / 2;
		mHalfHeight = viewHeight / 2;
	}

	private double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * mWorldSize;
	}

	private double worldY(double latitude) {
		double sinLat = Math.sin(Math.toRadians(latitude));
		sinLat = Math.max(-MAX_SIN_LAT, Math.min(MAX_SIN_LAT, sinLat));
		return (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * mWorldSize;
	}

	/**
	 * Screen pixel of a point; the point of the camera target is the view's centre.
	 */
	public Point toScreenLocation(LatLng location) {
		long x = Math.round(worldX(location.longitude) - mCenterX) + mHalfWidth;
		long y = Math.round(worldY(location.latitude) - mCenterY) + mHalfHeight;
		return new Point((int) x, (int) y);
	}

	/**
	 * Point shown at a screen pixel; the inverse of toScreenLocation.
	 */
	public LatLng fromScreenLocation(Point point) {
		double x = mCenterX + (point.x - mHalfWidth);
		double y = mCenterY + (point.y - mHalfHeight);
		double longitude = x / mWorldSize * 360.0 - 180.0;
		double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / mWorldSize) * 2 * Math.PI)) - Math.PI / 2);
		return new LatLng(latitude, longitude);
	}
}
