package es.drarafen.sherlock.task;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import es.drarafen.activities.InitActivity;
import es.drarafen.gms.GooglePlacesManager;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.gps.LocationManager;
import es.drarafen.objects.MovingObject;
import es.drarafen.sherlock.agents.Agent_OM;
import es.drarafen.sherlock.agents.common.UserClick;
import es.drarafen.utils.Event;
import es.drarafen.utils.Listener;
import es.drarafen.utils.webservices.JsonParserManager;
import es.drarafen.utils.webservices.ZGZBusStop;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Polls the given web services every 20 seconds. Each round's objects go to the listener as a
 * "NEW" event, and "END" follows once polling stops.
 */
public class Task_getWebServiceObjects extends AsyncTask<Object, MovingObject, Void>{
	
	/**
	 * Event for this class to notify the objects retrieved from the web services
	 */
	public static final String EVENT_WEB_SERVICE_RESULT="EVENT_WEB_SERVICE_RESULT";
	

	private static final String TAG = Task_getWebServiceObjects.class.getName();

	/**
	 * The listener we have to notify when we do something
	 */
	private Listener mListener;

	/**
	 * Are we still retrieving information?
	 */
	private volatile Boolean mKeepRetrieving = true;

	/**
	 * A helper to access our web service
	 */
	private volatile JsonParserManager mJsonParser;

	/**
	 * Set of all the bus stops that we took from our web services
	 */
	private volatile Set<ZGZBusStop> mBusStopSet; 
	
	
	/**
	 * Set of the web service instances we ask for data
	 */
	private Set<String> mWebServicesInstances; 
	
	/**
	 * The user click used to filter the elements we retrieve
	 */
	private UserClick mClick;

	/** The Upper highest range of any object 
	 */
	private Double mRange;

	/**
	 * Constructor of {@link Task_getWebServiceObjects}
	 * @param listener The listener to which this task should notify any events
	 * @param webServicesInstances The set of WebServiceInstances to which we can 
	 *  			ask for data
	 * @param userClick The GPS coordinates and objectName of a user click in the map 
	 * 			Maybe filter by this...or not...
	 * @param range The Upper highest range of any object 
	 */
	public Task_getWebServiceObjects(
			Listener listener,
			Set<String> webServicesInstances,
			UserClick userClick,
			Double range) {
		super();
		this.mListener = listener;
		this.mClick = userClick;
		this.mWebServicesInstances = webServicesInstances;
		this.mRange = range;
	}

	@Override
	protected Void doInBackground(Object... params) {
		try {

			while(mKeepRetrieving){

				List<MovingObject> movingSet = new ArrayList<MovingObject>();
				for (String webService : mWebServicesInstances) {
					if("tuzsa_BusStopProvider_WS".equals(webService)){
						// One mJsonParser is shared by both bus services. While a request is in
						// flight, neither service starts another.
						if(mBusStopSet == null && mJsonParser == null){
							//We havent still asked any bus stop
							//Because that is a static one, we dont need to ask it once again
							Log.i(TAG, "Asking web service ("+webService+") about something");
							mJsonParser = new JsonParserManager(this, "zgzbus");

							mJsonParser.executeOnExecutor(InitActivity.getInstance().exec, new String[] {});
						}else{
							if (mBusStopSet != null) {


								// Only stops relevant to both the device location and the clicked
								// point are kept, with 0.5 passed to filterInterestingStops.
								Double lat1 = LocationManager.getInstance().getLocation().getLatitude();
								Double lon1 = LocationManager.getInstance().getLocation().getLongitude();
								Double lat2 = mClick.getLat();
								Double lon2 = mClick.getLng();
								Set<ZGZBusStop> filtradas = ZGZBusStop.filterInterestingStops(
										mBusStopSet,
										new GPSCoordinate(lat1, lon1, 0),
										new GPSCoordinate(lat2, lon2, 0),
										0.5);

								movingSet.addAll(ZGZBusStop.toMovingObject(filtradas));
							}
						}
					}
					else if("tuzsa_BusStopInformationProvider_WS".equals(webService)){
						// Starts a stop-information request only when no parser request is in
						// flight. The stop id comes from the click name.
						if(mJsonParser == null){
							//Maybe this is a dynamic one so we need to ask it again, even if we have asked
							//Be careful with this because you are just filtering for the first web service forwarded
							mJsonParser = new JsonParserManager(this, "zgzbusstop");

							mJsonParser.executeOnExecutor(InitActivity.getInstance().exec, new String [] {mClick.getIDStop()});

						}


					}
					else if("google_POIServiceProvider_WS".equals(webService)){
						GooglePlacesManager aux = new GooglePlacesManager();
						// When this service is in the set, params[0] must be a Location, or the
						// cast throws and polling ends.
						Location params_location = (Location) params[0];

						Set<String> places = Agent_OM.getInstance().getProvidersFromService("TouristInformationService");
						// Provider names are lower-cased before the search, e.g. "Museum" becomes
						// "museum".
						String[] placeNames = new String[places.size()];
						int index = 0;
						for (String aPlace : places) {
							placeNames[index++] = aPlace.toLowerCase();
						}
						movingSet.addAll(aux.obtainPlacesAroundLocation(params_location, mRange, placeNames));
					}
				}

				// Publishes every round, even with nothing found, so the listener may receive an
				// empty array.
				publishProgress(movingSet.toArray(new MovingObject[0]));

				Thread.sleep(20000);
			}
			// Runs after stop(): cancels the last request the task started, if one is left.
			if (mJsonParser != null)
				mJsonParser.cancel(true);

		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception while polling the web services", e);
		}

		return null;
	}

	/**
	 * A non-empty result stores the stops and clears mJsonParser so later rounds filter the stored
	 * stops. A null or empty result cancels and requests the stops again.
	 */
	public void addBusStopSet(Set<ZGZBusStop> busStopSet) {
		if(busStopSet != null && !busStopSet.isEmpty()){
			this.mBusStopSet = busStopSet;
			this.mJsonParser = null;
		}else{
			mJsonParser.cancel(true);
			mJsonParser = new JsonParserManager(this, "zgzbus");

			mJsonParser.executeOnExecutor(InitActivity.getInstance().exec, new String [] {"zgzbus"});
		}
	}

	/**
	 * Stop receiving objects
	 */
	public void stop(){
		// Polling ends only after the current 20-second sleep. Nothing is fetched after that.
		mKeepRetrieving = false;
	}


	@Override
	protected void onProgressUpdate(MovingObject... values) {
		super.onProgressUpdate(values);
		// AsyncTask runs this on the UI thread, so the listener is called there.
		this.mListener.actionPerformed(new Event(EVENT_WEB_SERVICE_RESULT, "NEW", values));
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Sent once after the loop ends, with no data.
		this.mListener.actionPerformed(new Event(EVENT_WEB_SERVICE_RESULT, "END", null));
	}


}
