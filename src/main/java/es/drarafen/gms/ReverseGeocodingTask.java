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
 * Background task that retrieves a name for given {@link LatLng} coordinates. Counterpart of
 * {@link GeocodingTask}.
 *
 */
public abstract class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {

	/**
	 * Tag for log lines from this task, set to the fully qualified class name.
	 */
	private static final String TAG = ReverseGeocodingTask.class.getName();

	Context mContext;

	public ReverseGeocodingTask(Context con) {
		mContext = con;
	}

	/**
	 * Method executed (in a background thread) to perform this task. The given point is
	 * converted into an address by using the {@link Geocoder}.
	 * 
	 * @param params The point as first parameter
	 * @return The address lines of the first match joined by ", ", or the coordinates as text
	 * 	if none was found
	 */
	@Override
	protected String doInBackground(LatLng... params) {
		Geocoder geocoder = new Geocoder(mContext);
		LatLng point = params[0];

		List<Address> results = null;
		try {
			results = geocoder.getFromLocation(point.latitude, point.longitude, 1);
		} catch (IOException e) {
			Log.e(TAG, "IOException while retrieving a name from a location");
		}

		if (results != null && results.size() > 0) {
			Address a = results.get(0);
			StringBuilder name = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				if (name.length() > 0)
					name.append(", ");
				name.append(a.getAddressLine(i));
			}
			if (name.length() > 0)
				return name.toString();
		}

		return point.latitude + ", " + point.longitude;
	}

	@Override
	abstract protected void onPostExecute(String result);
}
