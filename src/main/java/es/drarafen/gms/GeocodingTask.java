package es.drarafen.gms;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Background task that retrieves {@link LatLng} coordinates from a given address name.
 *
 */
public abstract class GeocodingTask extends AsyncTask<String, Void, LatLng> {
	
	/**
	 * Tag for log lines from this task, set to the fully qualified class name.
	 */
	private static final String TAG = GeocodingTask.class.getName();
	
	Context mContext;
	
	public GeocodingTask(Context con) {
		mContext = con;
	}

	
	/**
	 * Method executed (in a background thread) to perform this task. The given location
	 * name is converted into coordinates by using the {@link Geocoder}.
	 * 
	 * @param params The location name as first parameter
	 * @return A {@link LatLng} of the location coordinates, or null if none was found
	 */
	@Override
	protected LatLng doInBackground(String... params) {
		Geocoder geocoder = new Geocoder(mContext);
		
		// Only the first parameter is read, so execute must be called with at least one string.
		String aux = params[0];
		
		List<Address> results = null;
		LatLng location = null;
		
		try {
			// At most one match is requested. On IOException results stays null and the task
			// yields null.
			results = geocoder.getFromLocationName(aux, 1);
		} catch (IOException e) {
			Log.e(TAG, "IOException while retrieving a location from a name");
		}
		
		// A null or empty result leaves location null, so onPostExecute must accept null.
		if (results != null && results.size() > 0) {
			Address a = results.get(0);
			location = new LatLng(a.getLatitude(), a.getLongitude());
		}
		
		return location;
	}

	@Override
	abstract protected void onPostExecute(LatLng location);
}
