package es.drarafen.gms;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.maps.model.LatLng;

import es.drarafen.activities.MapActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the map search box. The typed text is turned into place suggestions with the
 * {@link Geocoder}; a picked suggestion is geocoded and sent to the map as a "Coordinates" click.
 */
public class AutocompleteManager extends ArrayAdapter<String> implements Filterable, OnItemClickListener {

	private static final String TAG = AutocompleteManager.class.getName();

	/**
	 * Maximum number of suggestions asked to the geocoder.
	 */
	private static final int MAX_RESULTS = 5;

	private Context mContext;
	private List<String> mResults = new ArrayList<String>();

	public AutocompleteManager(Context context, int layout) {
		super(context, layout);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mResults.size();
	}

	@Override
	public String getItem(int index) {
		return mResults.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			/**
			 * Runs in the filter's background thread. A text the geocoder does not know, or an
			 * IOException, gives no suggestion.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				if (constraint == null)
					return filterResults;

				List<String> names = new ArrayList<String>();
				try {
					List<Address> addresses = new Geocoder(mContext).getFromLocationName(constraint.toString(), MAX_RESULTS);
					if (addresses != null) {
						for (Address a : addresses) {
							StringBuilder name = new StringBuilder();
							for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
								if (name.length() > 0)
									name.append(", ");
								name.append(a.getAddressLine(i));
							}
							names.add(name.toString());
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "IOException while retrieving suggestions for '" + constraint + "'");
				}

				filterResults.values = names;
				filterResults.count = names.size();
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.count > 0) {
					mResults = (List<String>) results.values;
					notifyDataSetChanged();
				} else {
					mResults = new ArrayList<String>();
					notifyDataSetInvalidated();
				}
			}
		};
	}

	/**
	 * The picked suggestion is read from the list that shows it, geocoded and marked on the map.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String description = (String) parent.getItemAtPosition(position);
		Log.d(TAG, "Suggestion picked: " + description);

		new GeocodingTask(mContext) {
			@Override
			protected void onPostExecute(LatLng location) {
				MapActivity.instance.sendUserClick(location, description, "Coordinates");
			}
		}.execute(description);
	}
}
