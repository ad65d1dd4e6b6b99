package es.drarafen.gms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.drarafen.SherlockApp;
import es.drarafen.activities.MapActivity;
import es.drarafen.activities.R;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.gps.LocationManager;
import es.drarafen.objects.MovingObject;
import es.drarafen.sherlock.agents.common.UserClick;
import es.drarafen.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the map markers grouped by owner, the user's own marker and a single long-click marker. A
 * background thread periodically ages out markers that stop receiving updates.
 */
public class GoogleMapsManager {

	private static final String TAG = GoogleMapsManager.class.getName();
	
	/**
	 * Markers not updated for more than 30 s (30,000 ms) are removed. Between 5 s and 30 s they
	 * are redrawn as old.
	 */
	private static final long MAX_MILLIS_WITHOUT_UPDATES = 30*1000;	
	/**
	 * Pause between aging passes of the check thread.
	 */
	private static final long SLEEP_MILLIS = 5000;
	
	private static final long TIME_THRESHOLD = 5000;
	private static final float INITIAL_ZOOM = 14;

	/**
	 * Markers grouped by owner. The map also serves as the lock for changes to those lists.
	 */
	private Map<String, List<MyMarker>> mMarkersMap;
	private MyMarker userClick;
	private volatile boolean mTemporizationCheckEnable = true;
	private Thread mTemporizationCheckThread;
	private MapListener mListener;
	private Context context;
	
	private GoogleMap googleMap;
	
	private UserMarker userMarker;
	/**
	 * Highlight flag per owner, read whenever markers of that owner are created.
	 */
	private Map<String, Boolean> mHighlightMap;

	public GoogleMapsManager(SupportMapFragment mapfragment, Context con, MapListener listener)
	{
		context = con;
		mListener = listener;
		
		googleMap = mapfragment.getMap();
		
		Location userLoc = LocationManager.getInstance().getLocation();
		
		if (userLoc != null) {
			LatLng userLocation = new LatLng(userLoc.getLatitude(), userLoc.getLongitude());
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, INITIAL_ZOOM), 2000, null);
		}
		
		mMarkersMap = new HashMap<String, List<MyMarker>>();
		mHighlightMap = new HashMap<String, Boolean>();
		
		setOnMarkerClickListener();
		setOnMapLongClickListener();
		
		mTemporizationCheckEnable = true;
		// The thread posts work to MapActivity.instance, so that instance must be set before the
		// first pass, 5 s from now.
		startTemporizationCheckThread();
	}

	private void startTemporizationCheckThread() {
		(mTemporizationCheckThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs until stopTemporizationCheck clears the flag and interrupts the sleep.
				while (mTemporizationCheckEnable) {
					try {
						Thread.sleep(SLEEP_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
					
					// The lock only covers walking the keys. Each posted deleteOldMarkers call
					// runs later on the UI thread, where map markers may be changed, and takes the
					// lock itself.
					synchronized (mMarkersMap) {
						Set<String> keys = mMarkersMap.keySet();
						if (keys != null) {
							for (final String key : keys) {
								MapActivity.instance.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										deleteOldMarkers(key);
									}
								});
							}
						}
					}	
					
				}
				
			}
		})).start();
	}

	/**
	 * Ends the aging thread, so it posts no more work once the map screen is destroyed.
	 */
	public void stopTemporizationCheck() {
		mTemporizationCheckEnable = false;
		mTemporizationCheckThread.interrupt();
	}

	private void setOnMarkerClickListener() {
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				if(userMarker != null && userMarker.getMarker().equals(marker))
				{
					Log.d(TAG,"Click on user marker!");
					
					UserClick uc = new UserClick(userMarker.getMarker().getPosition().latitude, userMarker.getMarker().getPosition().longitude, 0, userMarker.getMarker().getTitle(), userMarker.getProfile());
					mListener.onCurrentUserMarkerTap(uc);
				}
				else
				{
					// A tapped marker that no owner holds is taken to be the long-click marker.
					MyMarker mymarker = searchMarker(marker);
					if (mymarker != null)
					{
						MapActivity.instance.startRequest(new UserClick(mymarker.marker.getPosition().latitude,mymarker.marker.getPosition().longitude,0,mymarker.name,mymarker.type),mymarker.mObj);
					}
					else
					{
						MapActivity.instance.startRequest(new UserClick(userClick.marker.getPosition().latitude,userClick.marker.getPosition().longitude,0,userClick.name,"Coordinates"),userClick.mObj);
					}
					
				}
				// Returning false lets the map keep its default reaction to a marker tap.
				return false;
			}
		});
	}
	
	public void setOnMapLongClickListener() {
		googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				
				// Final so the geocoding callback can add the marker once the name is known.
				final MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(point);
				
				// Remove the previous click marker, or create the click holder the first time
	            if(userClick != null)
                {	
	            	// The holder is built only once. Later long clicks keep its first MovingObject
	            	// and replace only the name and the map marker, which is still null while the
	            	// first reverse geocoding runs.
	            	if (userClick.marker != null)
	            		userClick.marker.remove();              	
                }
	            else
	            	userClick = new MyMarker(new MovingObject(System.currentTimeMillis()+"", "", "Coordinates", new GPSCoordinate(point.latitude, point.longitude,0.0),null), "", "Coordinates");
	            	
            	googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
            	
            	ReverseGeocodingTask rgt = new ReverseGeocodingTask(context) {
					
					@Override
					protected void onPostExecute(String result) {
						
						// Runs on the UI thread after reverse geocoding. The resolved text becomes
						// the click name and title source, and replaces a marker that an earlier
						// long click placed meanwhile.
						userClick.name = result;
						markerOption.title(result);
						if (userClick.marker != null)
							userClick.marker.remove();
						userClick.marker = googleMap.addMarker(markerOption);
						
						MapActivity.instance.startRequest(new UserClick(userClick.marker.getPosition().latitude, userClick.marker.getPosition().longitude, 0, userClick.name, "Coordinates"), null);
					}
				};
				// Resolve the point name before placing the marker
				rgt.execute(point);
			}
		});
	}
	
	/**
	 * Places the single click marker at a given point and title without geocoding. The holder's
	 * MovingObject is created only on the first call.
	 */
	public void setUserClick(LatLng point,String title,String type){
		
		if(userClick != null) {	
        	if (userClick.marker != null)
        		userClick.marker.remove();              	
        }
        else
        	userClick = new MyMarker(new MovingObject(title,title, type, new GPSCoordinate(point.latitude, point.longitude,0.0),null), title, type);
		
		final MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(point);
		markerOption.title(title);
		
		userClick.marker = googleMap.addMarker(markerOption);
		MapActivity.instance.startRequest(new UserClick(userClick.marker.getPosition().latitude,userClick.marker.getPosition().longitude,0,title, type),userClick.mObj);
		
		googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
		
	}
	
	/**
	 * Overload that converts an android Location to a LatLng.
	 */
	private Marker createMarker(Location loc, String type, String name, String id, String iconKind, boolean doHighlight, Float saturation) {
		return createMarker(new LatLng(loc.getLatitude(), loc.getLongitude()), type, name, id, iconKind, doHighlight, saturation);
	}

	
	/**
	 * Adds a marker for an object to the map. The contact picture of the object id is used as
	 * icon when available; otherwise a marker bitmap is generated from the type, the result
	 * quality, the highlight flag and the saturation.
	 * 
	 * @param location The target location
	 * @param type A String showing the location type
	 * @param name A String containing the title of the marker that represents the location
	 * @param id The id used to look up the contact picture
	 * @param resultQuality The quality of the result, used to draw the marker
	 * @param doHighlight True if the marker should be highlighted
	 * @param saturation The saturation factor of the marker lifetime, or null
	 * @return The marker added to the map
	 */
	private Marker createMarker(LatLng location, String type, String name, String id, String resultQuality, boolean doHighlight, Float saturation) {
		// A type with no drawable of the same lowercased name is only logged, and the marker is
		// still created.
		try {
			@SuppressWarnings("rawtypes")
			Class res = R.drawable.class;
			// Look up the drawable id by name
			res.getField(type.toLowerCase())
					.getInt(null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() + " (failure to get drawable id to " + type + ")");
		}

		// The contact picture is requested as a square sized by the user marker width.
		int w_h = context.getResources().getDimensionPixelOffset(R.dimen.map_marker_user_width);
		
		Bitmap iconBitmap = ImageUtils.getContactBitmap(SherlockApp.getAppContext(), id, w_h, w_h, false);
		
		// Fall back to a generated marker when there is no contact picture
		if (iconBitmap == null)
			iconBitmap = ImageUtils.newMarkerBitmap(context, type, resultQuality, doHighlight, saturation);
		
		Marker newMarker = googleMap.addMarker(new MarkerOptions().position(location)
				.title(name)
				.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap))
				.draggable(false)
				.anchor(0.5F, 0.5F)	// anchor center to 0,0 in image
				);
		
		return newMarker;
	}
	
	
	/**
	 * Adds or refreshes the marker named name in the list of owner. Markers are matched by name
	 * within one owner, so equal names under one owner share a marker. A null owner is a valid
	 * HashMap key.
	 */
	public void addMarker(MovingObject obj, Location loc, String type, String name, String iconKind, String owner) {
		MyMarker currentMarker = null;
		
		synchronized (mMarkersMap) {
			List<MyMarker> markers = mMarkersMap.get(owner);
			if (markers != null)
				for (MyMarker m : markers)
					if (m.getName().equals(name)) {
						currentMarker = m;
						break;
					}
			boolean doHighlight = false;
			if (owner != null && mHighlightMap.containsKey(owner))
				doHighlight = mHighlightMap.get(owner);
			if (currentMarker != null) {	// do not create a new marker if it has already been created
				boolean aged = currentMarker.lastUpdate + TIME_THRESHOLD < new Date().getTime();
				currentMarker.lastUpdate = new Date().getTime();
				currentMarker.resultQuality = iconKind;
				// The position is set only when it has changed.
				if (currentMarker.marker.getPosition().latitude != loc.getLatitude()
						|| currentMarker.marker.getPosition().longitude != loc.getLongitude())
					currentMarker.marker.setPosition(new LatLng(loc.getLatitude(), loc.getLongitude()));
				
				// A highlighted marker is recreated on every update. A non-highlighted one keeps
				// its current icon, unless it had aged and may carry the faded icon of
				// deleteOldMarkers.
				if (doHighlight || aged) {
					currentMarker.marker.remove();
					currentMarker.highlighted = doHighlight;
					currentMarker.marker = createMarker(loc, type, name, obj.getID(), iconKind, doHighlight, null);
				}
				
			} else { // marker is new
					
				MyMarker newMarker = new MyMarker(obj, name, type);
				newMarker.lastUpdate = new Date().getTime();
				newMarker.resultQuality = iconKind;
				newMarker.highlighted = doHighlight;
				
				newMarker.marker = createMarker(loc, type, name, obj.getID(), iconKind, doHighlight, null);
				
				if (mMarkersMap.containsKey(owner))
					mMarkersMap.get(owner).add(newMarker);
				else {
					List<MyMarker> tMarkers = new ArrayList<MyMarker>();
					tMarkers.add(newMarker);
					mMarkersMap.put(owner, tMarkers);
				}
			}
		}
		
		// Reports the owner's marker count to the listener. A missing list is reported as zero.
		if (mListener != null) {
			try {
				mListener.onOwnerUpdatesResults(owner, mMarkersMap.get(owner).size());
			}
			catch(NullPointerException e) {
				mListener.onOwnerUpdatesResults(owner, 0);
			}
		}
	}

	/**
	 * Uses the last location known to LocationManager.
	 */
	public void updateUserMarker() {
		Location location = LocationManager.getInstance().getLocation();
		
		updateUserMarker(location, false);
	}
	
	/**
	 * loc must not be null. The marker is rebuilt on the first call, when none exists, or when the
	 * profile preference changed, because its icon is drawn from the profile. Otherwise the marker
	 * is only moved and retitled.
	 */
	public void updateUserMarker(Location loc, boolean isFirstTime) {
		String profileName = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_profile_key",null);
		String userNameTitle = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_userName_key", "");
		
		// With no profile preference, both profiles are null, so the marker is rebuilt on every
		// call.
		if (isFirstTime || userMarker == null || userMarker.getProfile() == null || !userMarker.getProfile().equals(profileName)) {
			
			if (userMarker != null && userMarker.getMarker() != null)
				userMarker.getMarker().remove();
			
			Bitmap iconBitmap = ImageUtils.newUserMarkerBitmap(context, profileName);
		
			Marker m = googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(loc.getLatitude(), loc.getLongitude()))
				.title(userNameTitle)
				.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap))
				.draggable(false)
				.anchor(0.5F, 0.5F)
				);
			
			userMarker = new UserMarker(profileName, m);
			// The camera moves only on the first call, with a 2,000 ms animation.
			if (isFirstTime) {
				LatLng userLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, INITIAL_ZOOM), 2000, null);
			}
		}
		else {
			// just change the user marker position
			
			if (!userMarker.getMarker().getTitle().equals(userNameTitle))
				userMarker.getMarker().setTitle(userNameTitle);
			
			userMarker.getMarker().setPosition(new LatLng(loc.getLatitude(), loc.getLongitude()));
		}
	}

	
	/**
	 * Searches every owner's list. If several markers match, the last one found is returned.
	 * Returns null if none match.
	 */
	private MyMarker searchMarker(Marker marker) {
		MyMarker ret = null;
		synchronized (mMarkersMap) {
			Collection<List<MyMarker>> markersColl = mMarkersMap.values();
			for (List<MyMarker> mList : markersColl)
				for (MyMarker mm : mList) {
					if (mm.marker.equals(marker))
						ret = mm;
				}
		}
		
		Log.d(TAG, "Marker not found");
		return ret;
	}
	
	
	
	
	/**
	 * Get the current map view camera position
	 * 
	 * @return The current {@link CameraPosition} of the map
	 */
	public CameraPosition getCameraPosition() {
		return googleMap.getCameraPosition();
	}
	
	
	/**
	 * Age rules: under 5 s a marker is untouched, from 5 to 30 s it is redrawn as old, and over 30
	 * s it is removed. Example: 12 s since the last update gives elapsed 12,000 and saturation
	 * (30,000 − 12,000) / 60,000 = 0.3.
	 */
	public void deleteOldMarkers(String owner) {
		if (mMarkersMap != null) {
			synchronized (mMarkersMap) {
				
				long now = new Date().getTime();
				
				List<MyMarker> markers = mMarkersMap.get(owner);
				if (markers == null)
					return;
				Iterator<MyMarker> it = markers.iterator();
				
				while (it.hasNext()) {
					MyMarker mm = it.next();
					if (mm.lastUpdate + TIME_THRESHOLD < now) {
						Log.d(TAG, "Old marker: " + mm.getName());
						long elapsed = now - mm.lastUpdate;
	
						if (elapsed > MAX_MILLIS_WITHOUT_UPDATES) {
							Log.d(TAG, "Marker is too old, removing from map and marker list");
							mm.marker.remove();
							// Removing through the iterator keeps the ongoing iteration valid.
							it.remove();
						} else {
							Log.d(TAG, "Marking marker as old, but not deleting yet");
							// Saturation goes from about 0.417 just past 5 s down to 0 at 30 s.
							Marker newGMapMarker = createMarker(mm.marker.getPosition(), mm.type, mm.getName(), mm.mObj.getID(), mm.resultQuality, mm.highlighted, 
									(MAX_MILLIS_WITHOUT_UPDATES - elapsed) / 60000.0F);
							mm.marker.remove();	// delete the old one
							mm.marker = newGMapMarker;
						}
					}
				}
			}
			
			// Counted outside the lock. A NullPointerException, whether from the list or the
			// listener, is dropped.
			try {
				mListener.onOwnerUpdatesResults(owner, mMarkersMap.get(owner).size());
			}
			catch(NullPointerException e) {
				
			}
		}
	}

	/**
	 * Takes the owner's whole list out of the map and removes each of its map markers.
	 */
	public void deleteMarkers(String owner) {
		synchronized (mMarkersMap) {
			if (mMarkersMap != null) {
				
				List<MyMarker> markers = mMarkersMap.remove(owner);
				if (markers == null)
					return;
				Iterator<MyMarker> it = markers.iterator();
				
				while (it.hasNext()) {
					MyMarker mm = it.next();
					mm.marker.remove();
					it.remove();
				}
			}	
			
			try {
				mListener.onOwnerUpdatesResults(owner, mMarkersMap.get(owner).size());
			}
			catch(NullPointerException e) {
				// The owner's list was taken out above, so it has no markers left
				mListener.onOwnerUpdatesResults(owner, 0);
			}
		}
	}
	
	/**
	 * Returns the live map, so changes made through it affect later highlighting.
	 */
	public Map<String, Boolean> getHighlighted() {
		return mHighlightMap;
	}
	
	/**
	 * The flag is stored even when the owner has no markers yet, so later addMarker calls use it.
	 * Only markers whose flag differs are redrawn.
	 */
	public void highlightMarker(String markerOwner, boolean highlight) {
		
		mHighlightMap.put(markerOwner, highlight);
		
		synchronized (mMarkersMap) {
			List<MyMarker> markers = mMarkersMap.get(markerOwner);
			if (markers != null) {
				for (MyMarker m : markers) {
					if (m.highlighted != highlight) {
						m.highlighted = highlight;
						Marker newGMapMarker = createMarker(m.marker.getPosition(), m.type, m.name, m.mObj.getID(), m.resultQuality, highlight, null);
						m.marker.remove();	// remove from the map
						m.marker = newGMapMarker;
					}
				}
			}
		}
	}
	
	
	/**
	 * Calculates the location the user marker moves to when the user presses an arrow.
	 * 
	 * @param direction The direction of the arrow pressed. It can be:
	 * 	<ul>
	 * 		<li>0.0: for the 'forward' direction</li>
	 * 		<li>-90.0: for the 'left' direction</li>
	 * 		<li>180.0: for the 'back' direction</li>
	 * 		<li>90.0: for the 'right' direction</li>
	 * 	</ul>
	 * @return The new location of the user
	 */
	public GPSCoordinate calculateMovingUserLocation(Double direction) {
		
		// Moves a fixed 30 screen pixels, so the ground distance depends on the zoom. Any other
		// direction returns the current position, and a null direction throws on unboxing.
		Projection proj = googleMap.getProjection();
		
		Point p = proj.toScreenLocation(userMarker.getMarker().getPosition());
		
		if (direction == 0.0)
			p.offset(0, -30);	// forward
		else if (direction == 180.0)
			p.offset(0, 30);	// back
		else if (direction == -90.0)
			p.offset(-30, 0);	// left
		else if (direction == 90.0)
			p.offset(30, 0);	// right
		
		LatLng latlong = proj.fromScreenLocation(p);
		
		return new GPSCoordinate(latlong.latitude, latlong.longitude, 0);	
	}
	
	/**
	 * Set the camera in the position of the user
	 */
	public void centerMapUser() {
		
		// Does nothing until the user marker exists.
		if (userMarker != null)
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userMarker.getMarker().getPosition(), INITIAL_ZOOM), 2000, null);
	}
	
	
	/**
	 * Reactive interface implemented by the main activity that listens to
	 * marks and map tap updates
	 */
	public interface MapListener
	{
		/**
		 * Called when a tap is done over the user icon on the map
		 * 
		 * @param uc Information of the coordinates and title of the user tapped point
		 */
		void onCurrentUserMarkerTap(UserClick uc);
		/**
		 * Called when a tap is done over a mark on the map
		 * 
		 * @param uc Information of the coordinates and title relative to the tapped
		 * 	point on the map
		 */
		void onMyMarkerTap(UserClick uc, MovingObject mobj);
		
		/**
		 * Called when a long tap is done over the map
		 * 
		 */
		void onMapPointLongTap();
		/**
		 * Called when an owner of the marks updates its results and the number
		 * of marks of its property has been updated.
		 * 
		 * @param userName The user who has updated its results
		 * @param count The number of updated marks of the user userName
		 */
		void onOwnerUpdatesResults(String userName, int count);
	};




	/**
	 * Flattens all owners' lists into a new list. A null collection gives an empty list.
	 */
	private List<MyMarker> agrupateList(Collection<List<MyMarker>> values) {
		List<MyMarker> ret = new ArrayList<MyMarker>();
		if (values != null) {
			for (List<MyMarker> mList : values) {
				ret.addAll(mList);
			}
		}
		return ret;
	}

}
