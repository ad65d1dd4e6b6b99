/*
 * Holds the app's current user location as one shared instance, fed by a retrieval task every 3000
 * ms through gotLocation, by manual setting, or by directional moves computed on the map. Setting
 * a manual location stops that task. Each retrieved fix is passed to at most one registered
 * listener.
 */
package es.drarafen.gps;

import android.location.Location;
import android.util.Log;

import es.drarafen.SherlockApp;
import es.drarafen.activities.MapActivity;

public class LocationManager implements LocationRetrievalManager.LocationResult {
	public final static String MOVE_USER_UP = "MOVE_USER_UP";
	public final static String MOVE_USER_DOWN = "MOVE_USER_DOWN";
	public final static String MOVE_USER_LEFT = "MOVE_USER_LEFT";
	public final static String MOVE_USER_RIGHT = "MOVE_USER_RIGHT";

	private final static String TAG = LocationManager.class.getName();
	/**
	 * Created when the class loads, so polling starts then, because the task's constructor begins
	 * repeating at once.
	 */
	private static LocationManager mInstance = new LocationManager();
	private LocationRetriveTask mLocationTask;
	private boolean mLocationTaskActive;
	/**
	 * Stays at latitude 0, longitude 0 until a fix or a manual location arrives.
	 */
	private Location mLocation = (new GPSCoordinate(0f, 0f, 0f)).toLocation();

	private LocationListener mLocationListener;

	private LocationManager() {
		mInstance = this;
		mLocationTask = new LocationRetriveTask(3000, this,
				SherlockApp.getAppContext());
		mLocationTaskActive = true;
	}

	public static LocationManager getInstance() {
		return mInstance;
	}

	public void moveUserTo(String direction) {

		double brng = 0f;
		// A direction that matches none of the constants leaves the bearing at 0, so it moves the
		// user as for up.
		if (direction.equalsIgnoreCase(MOVE_USER_UP))
			brng = 0;
		else if (direction.equalsIgnoreCase(MOVE_USER_DOWN))
			brng = 180;
		else if (direction.equalsIgnoreCase(MOVE_USER_LEFT))
			brng = -90;
		else if (direction.equalsIgnoreCase(MOVE_USER_RIGHT))
			brng = 90;

		// The map computes the new point from the bearing; this throws if MapActivity.instance is
		// null.
		GPSCoordinate newPosition = MapActivity.instance
				.calculateMovingUserLocation(brng);

		mLocation = newPosition.toLocation();
		MapActivity.instance.refreshUserLocation(mLocation, false);
	}

	public void setManualLocation(Location location) {
		mLocation = location;
		// The polling task is stopped, so no later gotLocation overwrites this manual location.
		// mLocation is set before the call, so it stays updated even when the map is null.
		try {
			// If this throws because the map is null, the catch skips stopping the task, so
			// polling goes on.
			MapActivity.instance.refreshUserLocation(location, false);
			if (mLocationTaskActive) {
				stopLocationTask();
				Log.w(TAG,
						"Setting manual location while GPS task enabled. Task turned off.");
			}
		} catch (NullPointerException e) {
			Log.w(TAG,
					"Cannot set map location (MainActivity is still null, what makes no sense since I am a manual location method)");
		}
	}

	public void startLocationTask() {
		mLocationTask.startRepeatingTask();
		mLocationTaskActive = true;
	}

	public void stopLocationTask() {
		mLocationTask.stopRepeatingTask();
		mLocationTaskActive = false;
	}

	public Location getLocation() {
		return mLocation;
	}

	@Override
	public void gotLocation(Location location) {
		// Null fixes are ignored, keeping the last location.
		if (location != null) {
			mLocation = location;

			if (mLocationListener != null)
				mLocationListener.onLocationChanged(location);
		}
	}

	public void registerListener(LocationListener listener) {
		mLocationListener = listener;
	}

	/**
	 * Clears whatever listener is registered, whichever one is passed.
	 */
	public void unRegisterListener(LocationListener listener) {
		mLocationListener = null;
	}

	public interface LocationListener {
		public void onLocationChanged(Location location);
	}

}
