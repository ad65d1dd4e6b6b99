package es.drarafen.gms;

import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the Google Places nearby search for the places of some types around a location and turns
 * each place into a {@link MovingObject}.
 */
public class GooglePlacesManager {

	private static final String TAG = GooglePlacesManager.class.getName();

	private static final String placesSource = System.getProperty("es.drarafen.placesUrl", "https://maps.googleapis.com/maps/api/place/nearbysearch/json");
	private static final String placesKey = System.getProperty("es.drarafen.placesKey", "");

	/**
	 * Fields read from one result of the nearby search.
	 */
	private static class Place {
		String place_id;
		String name;
		String[] types;
		Geometry geometry;
	}

	private static class Geometry {
		Coordinates location;
	}

	private static class Coordinates {
		double lat;
		double lng;
	}

	/**
	 * @param location the centre of the search
	 * @param range the search radius, in metres
	 * @param types Google Places types, lower-cased (e.g. "museum")
	 * @return one MovingObject per place found, typed with the asked type it matches, first
	 *         letter upper-cased as the ontology names it (e.g. "Museum"); empty on error
	 */
	public List<MovingObject> obtainPlacesAroundLocation(Location location, Double range, String[] types) {
		List<MovingObject> places = new ArrayList<MovingObject>();
		if (types.length == 0)
			return places;
		try {
			StringBuilder typeList = new StringBuilder();
			for (String type : types)
				typeList.append(typeList.length() > 0 ? "|" : "").append(type);
			String url = placesSource + "?location=" + location.getLatitude() + "," + location.getLongitude()
					+ "&radius=" + Math.round(range) + "&types=" + URLEncoder.encode(typeList.toString(), "UTF-8")
					+ "&key=" + placesKey;
			Log.d(TAG, "Asking " + url);
			InputStreamReader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8");
			JsonObject answer = JsonParser.parseReader(reader).getAsJsonObject();
			reader.close();
			if (!"OK".equals(answer.get("status").getAsString())) {
				Log.d(TAG, "Places status " + answer.get("status").getAsString());
				return places;
			}
			Gson gson = new Gson();
			List<String> asked = Arrays.asList(types);
			for (JsonElement result : answer.getAsJsonArray("results")) {
				Place place = gson.fromJson(result, Place.class);
				String type = place.types[0];
				for (String t : place.types)
					if (asked.contains(t)) {
						type = t;
						break;
					}
				type = type.substring(0, 1).toUpperCase() + type.substring(1);
				places.add(new MovingObject(place.place_id, place.name, type,
						new GPSCoordinate(place.geometry.location.lat, place.geometry.location.lng, 0), null));
			}
		} catch (Exception e) {
			Log.e(TAG, "Error asking Google Places: " + e.getMessage());
		}
		return places;
	}
}
