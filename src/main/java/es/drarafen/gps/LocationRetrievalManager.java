package es.drarafen.gps;

import android.content.Context;
import android.location.Location;
import android.util.Log;

/**
 * Reads the device location from the enabled providers of the system location service. It is
 * polled by {@link LocationRetriveTask}.
 */
public class LocationRetrievalManager {

	private final static String TAG = LocationRetrievalManager.class.getName();

	/**
	 * Hands the newest last known fix of the enabled providers to result. When no provider has
	 * a fix, null is handed.
	 */
	public void getLocation(Context context, LocationResult result) {
		android.location.LocationManager lm = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Location newest = null;
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime()))
					newest = l;
			} catch (SecurityException e) {
				Log.w(TAG, "No permission to read provider " + provider);
			}
		}

		result.gotLocation(newest);
	}

	/**
	 * Receiver of the locations read by {@link LocationRetrievalManager#getLocation}.
	 */
	public interface LocationResult {
		public void gotLocation(Location location);
	}
}
