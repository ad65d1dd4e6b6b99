/*
 * Background task that fetches bus stop data as JSON over HTTP and maps it with Gson into
 * ZGZBusStop and ZGZBusStopInfo objects. The type string given to the constructor picks the mode.
 * ZGZ_BUS fetches the full stop set once and hands it to the owning task in onPostExecute.
 * ZGZ_BUS_STOP polls one stop, whose id is taken from params[0], every ten seconds and pushes
 * formatted lines to MapActivity.instance until this task or the owning task is cancelled.
 * Failures come back as a null set or as an info object with ID Integer.MIN_VALUE, never as an
 * exception.
 */
package es.drarafen.utils.webservices;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import es.drarafen.activities.MapActivity;
import es.drarafen.sherlock.task.Task_getWebServiceObjects;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Class to fetch bus stops and bus stop information from www.dndzgz.com
 * and parse the returned JSON.
 */
public class JsonParserManager extends AsyncTask<String, Void, Set<ZGZBusStop>> {
	public static final String ZGZ_BUS = "zgzbus";
	public static final String ZGZ_BUS_STOP = "zgzbusstop";
	/**
	 * Both base addresses can be replaced through system properties. The stop-info one ends with
	 * its id parameter, so the stop id is appended directly after it.
	 */
	private static final String zgzSource = System.getProperty("es.drarafen.busStopsUrl", "http://www.dndzgz.com/fetch?service=bus");
	private static final String zgzStopInfoSource = System.getProperty("es.drarafen.busStopInfoUrl", "http://www.dndzgz.com/point?service=bus&id=");
	private static final String TAG = JsonParserManager.class.getName();

	private ArrayList<String> infoParada;
	private Task_getWebServiceObjects mTask;
	private String mType;

	public JsonParserManager(Task_getWebServiceObjects task, String type) {
		this.mTask = task;
		mType = type;
	}

	/**
	 * Method to get the Buses from www.dndzgz.com and convert them into BusStops.
	 * @return Set de BusStops, or null on error.
	 */
	public Set<ZGZBusStop> getBusesZGZ() {
		try {
			Set<ZGZBusStop> set = new HashSet<ZGZBusStop>();
			// Appending the current time in milliseconds as an extra query part makes every
			// request URL distinct.
			JsonReader jsonReader = getJsonReader(new URL(zgzSource) + "&" + new Date().getTime());
			Gson myGson = new Gson();
			JsonParser jsonParser = new JsonParser();
			JsonElement je = jsonParser.parse(jsonReader);
			jsonReader.close();
			JsonArray userArray = je.getAsJsonArray();
			ZGZBusStop parada;
			// Each array element becomes a stop, and stops with the same id collapse into one
			// entry because equality and hashing use only the id.
			for (JsonElement paradaJSON : userArray) {
				parada = myGson.fromJson(paradaJSON, ZGZBusStop.class);
				set.add(parada);
			}
			return set;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Method to get the information of a bus stop from www.dndzgz.com.
	 * 
	 * @return the bus stop information, or one with ID Integer.MIN_VALUE on error
	 */
	public ZGZBusStopInfo getStopInfoZgz(int id){
		ZGZBusStopInfo info;
		try {
			JsonReader jsonReader = getJsonReader(zgzStopInfoSource + id + "&" + new Date().getTime());
			Gson myGson = new Gson();
			JsonParser jsonParser = new JsonParser();
			JsonElement je = jsonParser.parse(jsonReader);
			jsonReader.close();
			JsonObject busStopInfo = je.getAsJsonObject();
			info = myGson.fromJson(busStopInfo, ZGZBusStopInfo.class);
		} catch (Exception e) {
			// Integer.MIN_VALUE marks a failed fetch, so callers can tell it apart from a real
			// stop.
			info = new ZGZBusStopInfo().setID(Integer.MIN_VALUE);
		}
		return info;
	}

	/**
	 * @param url
	 *            to read
	 * @return a JsonReader over the URL content, or null on error
	 */
	private JsonReader getJsonReader(String url) throws FileNotFoundException {
		JsonReader jsonReader = null;
		try {
			URL myURL = new URL(url);
			jsonReader = new JsonReader(new InputStreamReader(myURL.openStream()));
		} catch (IOException ex) {
			// The IOException is only logged and null is returned, so callers rely on their own
			// catch blocks to handle the missing reader.
			Log.d(TAG, ex.getMessage() == null ? "Error en getJsonReader(String)" : ex.getMessage());
		}

		return jsonReader;
	}

	@Override
	protected Set<ZGZBusStop> doInBackground(String... params) {
		Set<ZGZBusStop> busStopToReturn = null;
		if (mType.equalsIgnoreCase(ZGZ_BUS))
			busStopToReturn = getBusesZGZ();
		else if (mType.equalsIgnoreCase(ZGZ_BUS_STOP))
			while (!isCancelled() && !mTask.isCancelled()){
				try {
					Log.i(TAG,"entra");
					ZGZBusStopInfo info = getStopInfoZgz(Integer.parseInt(params[0]));
					Log.i(TAG,"sale");
					ArrayList<String> infoParada = new ArrayList<String>();
					for (ArrayList<String> aux : info.getItems())
						infoParada.add(aux.get(0) + (aux.size() > 1 ? "-->" + aux.get(1) : ""));
					// Called from the background thread with a new list for each poll.
					MapActivity.instance.showBusStopInfo(infoParada);
					Thread.sleep(10000);	
				} catch (Exception e) {
				}
			
		}
		return busStopToReturn;
	}

	@Override
	protected void onPostExecute(Set<ZGZBusStop> result) {
		// Uses equals, not equalsIgnoreCase as doInBackground does, so a set is delivered only
		// when the type matches ZGZ_BUS in exact case.
		if (mType.equals(ZGZ_BUS))
			mTask.addBusStopSet(result);
	}
}
