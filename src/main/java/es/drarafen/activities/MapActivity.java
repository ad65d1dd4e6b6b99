/*
 * Runs the map screen and drives each service request from tap to parameters. A tap on a marker or
 * the map makes Agent_Alfred create a URM agent, whose name is kept in activeURM. Passing the
 * click to that agent returns the services offered, which ServiceFragment lists. A chosen service
 * returns its parameters for ParameterFragment, and the filled values go back to the same agent.
 * Marker updates from other threads are posted to the main looper before they touch the
 * GoogleMapsManager, which stays null until the map fragment has a map. A side list mirrors
 * mServiceMap and is rebuilt whenever an agent starts or its result count changes.
 */
package es.drarafen.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import es.drarafen.SherlockApp;
import es.drarafen.activities.fragments.CurrentRequestFragment;
import es.drarafen.activities.fragments.ParameterFragment;
import es.drarafen.activities.fragments.ServiceFragment;
import es.drarafen.comms.bluetooth.BluetoothManager;
import es.drarafen.gms.AutocompleteManager;
import es.drarafen.gms.GoogleMapsManager;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.gps.LocationManager;
import es.drarafen.gui.services.ServiceDescriptor;
import es.drarafen.gui.services.ServicesAdapter;
import es.drarafen.objects.MovingObject;
import es.drarafen.semantic.Entidad;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.sherlock.agents.Agent_URM;
import es.drarafen.sherlock.agents.common.Parameter;
import es.drarafen.sherlock.agents.common.ParameterValue;
import es.drarafen.sherlock.agents.common.URM_Argument;
import es.drarafen.sherlock.agents.common.UserClick;
import es.drarafen.simulator.Simulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Acts as the single listener for the map manager, request panel, service and parameter dialogs,
 * location updates and URM agents, so all of their callbacks arrive here.
 */
public class MapActivity extends SherlockFragmentActivity  implements
															 GoogleMapsManager.MapListener,
															 CurrentRequestFragment.CurrentRequestListener,
															 ServiceFragment.ServiceFragmentListener,
															 LocationManager.LocationListener,
								                             ParameterFragment.ParameterFragmentListener,
								                             Agent_URM.Agent_URMListener{

	private static final String TAG                               = MapActivity.class.getName();
	private static final int    BIG_SCREEN_MIN_WIDH               = 600;
	/**
	 * Set in onCreate once the existing agents are wired, so it holds the most recently created
	 * screen.
	 */
	public static MapActivity   instance;

	/**
	 * Used only as the search box's item click listener; the box's adapter is a separate
	 * AutocompleteManager instance.
	 */
	private AutocompleteManager completeManager;

	/**
	 * Null until setUpMapIfNeeded finds a ready map; onResume and onDestroy check it, most other
	 * methods use it directly.
	 */
	private GoogleMapsManager googleMap;
	
	public MovingObject user;
	
	public static final int INTENT_PARAMETERS =   0;
	public static final int INTENT_CONNECTIVITY = 1;
	public static final int INTENT_SERVICES =     3;

	public Boolean simuladorCreado = false;

	/**
	 * Stays true until the first fix with nonzero latitude and longitude, which is the one call
	 * that passes true to updateUserMarker.
	 */
	private boolean initCameraCenter = true;
	
	/**
	 * Name of the agent made by the latest tap; askServiceParameters sends the chosen service to
	 * this agent, so a newer tap redirects that step.
	 */
	private String activeURM;

	/**
	 * Flipped at the end of showArrowsToMoveUser; while true the location task is stopped and the
	 * arrow buttons move the user.
	 */
	private boolean mManualMovementEnabled = false;
	/**
	 * Captured when manual movement turns on and put back when it turns off.
	 */
	private Drawable mCompassDefaultIcon;
	
	private SharedPreferences 	 mSharedPreferences;

	/**
	 * Null when the layout has no panel; showUrmList then uses a dialog instead of an embedded
	 * fragment.
	 */
	private LinearLayout    mDialogPanel;
	private ListView        mServiceList;
	/**
	 * Keyed by provider id for agents found at startup and by agent name for launched ones; its
	 * values feed the side list.
	 */
	private HashMap<String, ServiceDescriptor> mServiceMap;
	/**
	 * Kept across calls, so each bus stop dialog replaces the previous title and items on the same
	 * builder.
	 */
	private AlertDialog.Builder builder;

	/**
	 * Non-null while the request panel is embedded, which stops showUrmList adding a second copy;
	 * cleared in onCloseRequestFragment.
	 */
	private Fragment mHolderFragment;	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean returnVal = true;
        switch (item.getItemId()) {
        
        case R.id.menu_settings:
        	showSettings();
        	break;
        // The icon is chosen from the flag before showArrowsToMoveUser flips it, so the true
        // branch is the switch back to automatic location.
        case R.id.menu_move_user:
        	if(mManualMovementEnabled){
        		item.setIcon(mCompassDefaultIcon);
        	}else{
        		// The current icon is saved so the later toggle can restore it.
        		mCompassDefaultIcon = item.getIcon();
        		Drawable icon = getResources().getDrawable(R.drawable.compass_active_button);
        		item.setIcon(icon);
        	}
        	showArrowsToMoveUser();

        	break;
        case R.id.menu_urm_list:
        	showUrmList();
        	break;
        default:
        	returnVal = super.onOptionsItemSelected(item);
        	break;
        }
        
        return returnVal;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		// Gets the location singleton before map setup; the returned instance is not kept.
		LocationManager.getInstance();
		setUpMapIfNeeded();
		
		// Started again if an earlier map screen stopped it in onDestroy
		Simulator.getInstance().startRepeatingTask();
		
		mDialogPanel  = (LinearLayout)   findViewById(R.id.dialog_fragment_panel);
		mServiceList  = (ListView) 	   findViewById(R.id.services_list);
		// Any row opens the request list, whichever service row was clicked.
		mServiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				showUrmList();
			}
		});
		
		// The list is built here from an empty map; descriptors added in the loop below appear on
		// the next fillServiceList call.
		mServiceMap = new HashMap<String, ServiceDescriptor>();
		fillServiceList();
		
		// Agents that already exist are given this activity as listener so their callbacks reach
		// the new screen; a null descriptor is left out of the map.
		List<Agent_URM> urms = Agent_Alfred.getInstance().getUrms();
		if(urms != null){
			for(Agent_URM urm : urms){
				urm.setListener(this);
				ServiceDescriptor sd = ServiceDescriptor.newInstance(urm);
				
				if(sd!=null)
					mServiceMap.put(sd.getProviderId(), sd);
			}
		}
		
		instance = this;

		AutoCompleteTextView autoCompView = (AutoCompleteTextView) findViewById(R.id.main_autoCompleteTextView1);
		completeManager = new AutocompleteManager(this, R.layout.list_item);
		autoCompView.setAdapter(new AutocompleteManager(this, R.layout.list_item));
		autoCompView.setOnItemClickListener(completeManager);

		// Does nothing if the earlier call already set googleMap; otherwise it retries the map
		// lookup.
		setUpMapIfNeeded();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    
		// A missing key counts as the first visit; writing false right after showing the hint
		// keeps it to one display.
		if (mSharedPreferences.getBoolean("pref_first_time_in_map_key", true)) {
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setMessage("Press on a point on the map for one second (long click) " +
		   					  "to see available actions")
		          .setTitle("Basic Usage");
		    AlertDialog dialog = builder.create();
		    dialog.show();
		    mSharedPreferences.edit().putBoolean("pref_first_time_in_map_key", false).commit();
		}
	}
	
	/**
	 * May be called from a non-UI thread, so the marker update is posted to the UI thread. A null
	 * location, or a map that is not ready yet, is ignored.
	 */
	public void refreshUserLocation(final Location location, final boolean calledFromLocationListener){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(location != null && googleMap != null) {
					googleMap.updateUserMarker(location, calledFromLocationListener);
				}
			}
		});
	}
	
	/**
	 * Delegates to the map manager, so the map must already be set up.
	 */
	public GPSCoordinate calculateMovingUserLocation(Double d){
		return googleMap.calculateMovingUserLocation(d);
	}
		
	private void showSettings(){
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}


	
	
	/**
	 * Without the panel every call shows a new dialog; with it the fragment is added only once.
	 * Both start from the marker currently highlighted on the map.
	 */
	private void showUrmList(){
		if(mDialogPanel == null){
			DialogFragment currentRequestFragment = CurrentRequestFragment.newInstance(googleMap.getHighlighted());
			currentRequestFragment.show(getSupportFragmentManager(), "dialog");
		}else{
			if(mHolderFragment == null){
				mHolderFragment = CurrentRequestFragment.newInstance(googleMap.getHighlighted()); 
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(R.id.dialog_fragment_panel, mHolderFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
			}
		}
	}


	/**
	 * The builder is filled on the calling thread and only show is posted to the UI thread. Items
	 * have no click listener, and an empty list gives a dialog with only the title.
	 */
	public void showBusStopInfo(ArrayList<String> text){
		if(builder == null){
			builder = new AlertDialog.Builder(this);	
		}
		builder.setTitle("PARADA");
		
		CharSequence[] charSequenceItems = text.toArray(new CharSequence[text.size()]);
		
		builder.setItems(charSequenceItems, null);		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.show();
			}
		});
	}
	


	/**
	 * Toggles manual movement. Turning it on stops the location task, shows both arrow rows and
	 * gives each of the four buttons a listener. Turning it off restarts the task and hides the
	 * rows. Both ways recentre the map on the user before the flag flips.
	 */
	private void showArrowsToMoveUser(){
		
		if(!mManualMovementEnabled){
	    	LocationManager.getInstance().stopLocationTask();
	    	
	    	LinearLayout LinLayDown = (LinearLayout) findViewById(R.id.ButtonLayoutDOWN);
	    	LinLayDown.setVisibility(View.VISIBLE);
	    	LinearLayout LinLayUP   = (LinearLayout) findViewById(R.id.ButtonLayoutUP);
	    	LinLayUP.setVisibility(View.VISIBLE);
	    	
	    	int[] buttonIDS = new int[] { R.id.MoveUserDown, 
	    								  R.id.MoveUserLeft, 
	    								  R.id.MoveUserRight, 
	    								  R.id.MoveUserUp };
	    	for(int buttonID : buttonIDS){
		    	Button button = (Button) findViewById(buttonID);
		    	button.setOnClickListener(new View.OnClickListener() {		    		
		    		@Override
					public void onClick(View v) {
		    			
		    			int id = v.getId();
		    			
		    			// Only the four arrow ids get this listener, so one of the branches below
		    			// always sets the direction.
		    			String direction = "";
		    			if(id == R.id.MoveUserDown)
		    				direction = "MOVE_USER_DOWN";
		    			else if(id == R.id.MoveUserLeft)
		    				direction = "MOVE_USER_LEFT";
		    			else if(id == R.id.MoveUserRight)
		    				direction = "MOVE_USER_RIGHT";
		    			else if(id == R.id.MoveUserUp)
		    				direction = "MOVE_USER_UP";
		    			LocationManager.getInstance().moveUserTo(direction);
					}
				});
	    	}
	    	
		}else{
			
			LocationManager.getInstance().startLocationTask();
			
    		LinearLayout LinLayDown = (LinearLayout) findViewById(R.id.ButtonLayoutDOWN);
	    	LinLayDown.setVisibility(View.GONE);
	    	LinearLayout LinLayUP   = (LinearLayout) findViewById(R.id.ButtonLayoutUP);
	    	LinLayUP.setVisibility(View.GONE);
		}
		googleMap.centerMapUser();
    	mManualMovementEnabled = !mManualMovementEnabled;
	}
	
	
	public GoogleMapsManager getGoogleMap(){
		return googleMap;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard closed when the screen comes back, even though it has a search
		// box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    // The map may not have been ready in onCreate, so setup is retried before the marker is
	    // used; while there is still no map, the marker waits for a later resume.
	    setUpMapIfNeeded();
	    // Paired with the unregister in onPause so updates arrive only while the screen is in
	    // front.
	    LocationManager.getInstance().registerListener(this);
	    if (googleMap != null)
	    	googleMap.updateUserMarker();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Registered again in onResume
		LocationManager.getInstance().unRegisterListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Simulator.getInstance().stopRepeatingTask();
		// A screen whose map never became ready has no aging thread to stop.
		if (googleMap != null)
			googleMap.stopTemporizationCheck();
		super.onDestroy();
	}
	
	/**
	 * A new adapter is made from a copy of the map values each time, so row order follows HashMap
	 * iteration, not insertion.
	 */
	private void fillServiceList(){
		List<ServiceDescriptor> servicelist = new ArrayList<ServiceDescriptor>(mServiceMap.values());
		ServicesAdapter adapter = new ServicesAdapter(this, servicelist);
		mServiceList.setAdapter(adapter);
	}
			
	
	
	/**
	 * Creates a new agent and passes it the click, which returns the services for ServiceFragment.
	 * The header skips blank name and type lines and adds Info only for non-coordinate types with
	 * an object. Example: name "Stop A", type "coordinates" gives "Name: Stop A\nType:
	 * coordinates\n".
	 */
	public void startRequest(UserClick userclick, MovingObject  obj){		
                
		activeURM = Agent_Alfred.getInstance().createURM(this);
		@SuppressWarnings("unchecked")
		Set<Entidad> serviceIriSet = (Set<Entidad>) Agent_Alfred.getInstance().setURMArgument(activeURM, 
				URM_Argument.USER_CLICK, 
				userclick);

		
		StringBuilder stringBuilder = new StringBuilder("");
		
		if(userclick.getName()!=null && !userclick.getName().trim().equals(""))
			stringBuilder.append("Name: " + userclick.getName() + "\n");
		
		if(userclick.getType()!=null && !userclick.getType().trim().equals(""))
			stringBuilder.append("Type: " + userclick.getType() + "\n");
		
		if(!userclick.getType().equalsIgnoreCase("coordinates")){
			
			if(obj!=null)
				stringBuilder.append("Info: " + obj.getInfo() + "\n");
		}
		
		DialogFragment serviceFragment = ServiceFragment.newInstance(activeURM, serviceIriSet, userclick.getType(), 
																	 stringBuilder.toString());
		serviceFragment.show(getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * Sending the service IRI returns its parameter set. An empty set skips the dialog and sends
	 * an empty value set right away, so the request still proceeds.
	 */
	private void askServiceParameters(String serviceIRI){

		@SuppressWarnings("unchecked")
		Set<Parameter> serviceParams = (Set<Parameter>) Agent_Alfred.getInstance().setURMArgument(activeURM, 
									URM_Argument.SERVICE_NAME, 
									serviceIRI);
				
		if(!serviceParams.isEmpty()){

			DialogFragment paramDialog = ParameterFragment.newInstance(serviceParams,activeURM);
			paramDialog.show(getSupportFragmentManager(), "dialog");

		}else{
			Log.i(TAG,"Parameters empty!");
			
			sendUrmParameterValues(activeURM,new HashSet<ParameterValue>());
		}
	}
	
	/**
	 * False when there is no active network; true while it is connected or still connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	    if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting() ) {
	       return true;
	    } else {
	    	return false;
	    }
	}
	
	 /**
	  * Final step of a request; the agent's return value is ignored here.
	  */
	 private void sendUrmParameterValues(String urmName, Set<ParameterValue> paramValues){    
	    Agent_Alfred.getInstance().setURMArgument(urmName, URM_Argument.PARAMETER_VALUES, paramValues);
	}
	
	/**
	 * Posted to the main looper so callers on other threads can use it; a null location is only
	 * logged and no click is set.
	 */
	public void sendUserClick(final LatLng loc, final String name, final String type) {
		Handler h = new Handler(getMainLooper());
		h.post(new Runnable() {
		    public void run() {
		        if (loc == null){
		        	Log.i(TAG,"!!!! ");
		        }else{
		        	googleMap.setUserClick(loc, name, type);
		        }
		    }
		});
	}
	
	/**
	 * An object without a location is logged and skipped; otherwise its location is converted with
	 * toLocation and drawn with the given icon and owner.
	 */
	public void sendMarkers(final MovingObject obj, final String icon, final String mobOwner) {
		Handler h = new Handler(getMainLooper());
		h.post(new Runnable() {
		    public void run() {
		    	if(obj.getLocation() == null){
		    		Log.e(TAG,"MovingObject.getCurrentLocation==NULL at sendMarkers");
		    	}else{
		    		googleMap.addMarker(obj, obj.getLocation().toLocation(),
		    								 obj.getType(), 
		    								 obj.getName(),
		    								 icon,
		    								 mobOwner);
		    	}
		    }
		});
	}
	/**
	 * Runs on the UI thread; googleMap must be set by the time the post runs.
	 */
	public void deleteOldMarkers(final String owner) {
		Handler h = new Handler(getMainLooper());
		h.post(new Runnable() {
		    public void run() {
		    	googleMap.deleteOldMarkers(owner);
		    }
		});
	}
	
	/**
	 * Like deleteOldMarkers, posted to the UI thread and passed on by owner to the map manager.
	 */
	public void deleteMarkers(final String owner){
		Handler h = new Handler(getMainLooper());
		h.post(new Runnable() {
		    public void run() {
		    	googleMap.deleteMarkers(owner);
		    }
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        // The Bluetooth request sets BluetoothManager's enabled flag from the result. Other result
        // codes and other request codes change nothing.
        case BluetoothManager.INTENT_ENABLE_BLUETOOTH:
            if (resultCode == RESULT_OK) {
           		BluetoothManager.getInstance().setEnabled(true);
            }else if(resultCode == RESULT_CANCELED){
            	BluetoothManager.getInstance().setEnabled(false);
            }
            break;
        }
	}
	
	/**
	 * The recipient address in sendMail is built from this field plus the gmail domain.
	 */
	private String lastUser = "qawd";
	/**
	 * Sender name comes from the user name preference, defaulting to "mySelf". The message/rfc822
	 * type lets the chooser offer email apps.
	 */
	public void sendMail(){

		String to = lastUser + "@gmail.com";
		String subject = "Greetings from " + PreferenceManager.getDefaultSharedPreferences(this).getString("pref_userName_key", "mySelf");
		String message = "Dear " + lastUser + ",\n\nBest Regards,\n"+ PreferenceManager.getDefaultSharedPreferences(this).getString("pref_userName_key", "mySelf");
		
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{ to});
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, message);
		
		email.setType("message/rfc822");
		
		startActivity(Intent.createChooser(email, "Choose an Email client :"));

	}
	
	
	
	
	/**
	 * Closes the agent before the toast, so the request is gone even if the toast never shows.
	 */
	@Override
	public void onRequestCanceled(Agent_URM agent) {
		Log.d(TAG,"onRequestCanceled()");
		Agent_Alfred.getInstance().closeURM(agent);
		Toast.makeText(this, "Request \'"+ agent.getName() + " canceled!",
		Toast.LENGTH_LONG).show();
	}

	/**
	 * The paused flag is only logged; pauseURM is called whichever way it is.
	 */
	@Override
	public void onRequestPaused(Agent_URM agent, boolean paused) {
		Log.d(TAG,"onRequestPaused("+ paused +")");
		Agent_Alfred.getInstance().pauseURM(agent);
	}
	
	/**
	 * Markers are matched by the agent's name, the same name used as owner elsewhere.
	 */
	@Override
	public void onRequestHighLighted(Agent_URM agent, boolean highlighted) {
		googleMap.highlightMarker(agent.getName(), highlighted);
		
	}
	
	/**
	 * Sends the agent's stored service IRI again to get its parameter set. Existing values are
	 * merged with an empty entry per parameter, and a TreeSet is used when there are none. Whether
	 * an entry is added for a parameter that already has a value depends on ParameterValue's
	 * equality or ordering. The dialog opens only if the result is non-empty.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onEditRequest(Agent_URM agent) {
		
		
		String serviceIRI = agent.getServiceIRI();
		
		Set<Parameter> serviceParams = (Set<Parameter>) Agent_Alfred.getInstance().setURMArgument(agent.getName(), 
									URM_Argument.SERVICE_NAME, 
									serviceIRI);
		
		Set<ParameterValue> paramValues = agent.getParameterValues();
		

		if(paramValues == null)
			paramValues = new TreeSet<ParameterValue>();
		
		if(serviceParams != null){
			for(Parameter  param : serviceParams){
				paramValues.add(new ParameterValue(param, null, false));
			}
		}
		
		if(paramValues.size()>0){
			DialogFragment paramDialog = ParameterFragment.newInstanceWithParamsValue(paramValues, agent.getName());
			paramDialog.show(getSupportFragmentManager(), "dialog");
		}else{
			Toast.makeText(this, "This Service has no parameters",Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Clearing mHolderFragment lets the next showUrmList embed a fresh panel.
	 */
	@Override
	public void onCloseRequestFragment(CurrentRequestFragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.remove(fragment);
		ft.commit();
		mHolderFragment = null;
	}
	@Override
	public void onMapPointLongTap() {
	}
	
	/**
	 * Same flow as a marker tap but with MYUSER_CLICK. The header comes from preferences, with the
	 * click's name and type as defaults. A missing email preference gives "Email: " with nothing
	 * after it.
	 */
	@Override
	public void onCurrentUserMarkerTap(UserClick userClick) {
		Log.d(TAG,"User tapped in his own marker, showing ServiceDialog");
		activeURM = Agent_Alfred.getInstance().createURM(this);
		
		@SuppressWarnings("unchecked")
		Set<Entidad> serviceIriSet = (Set<Entidad>) Agent_Alfred
				.getInstance().setURMArgument(activeURM,
						URM_Argument.MYUSER_CLICK, userClick);
		
		SharedPreferences prefs =   PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext());
		
		String nameLine = "Name: "	+ prefs.getString("pref_userName_key", userClick.getName()) + "\n";

		String typeLine = "Type: " + prefs.getString("pref_profile_key", userClick.getType()) + "\n";
		
		String emailLine = "Email: " + prefs.getString("pref_userEmail", "") + "\n";

		
		DialogFragment serviceFragment = ServiceFragment
				.newInstance(activeURM, serviceIriSet, userClick.getType(),
						nameLine + typeLine + emailLine,true);
		
		serviceFragment.show(getSupportFragmentManager(), "dialog");
		
	}
	

	/**
	 * Builds the header from the click and adds an Email line from the object's info for
	 * non-coordinate types, so obj must be non-null then.
	 */
	@Override
	public void onMyMarkerTap(UserClick userClick, MovingObject obj){
		Log.d(TAG,"User tapped on a marker, showing ServiceDialog");
		activeURM = Agent_Alfred.getInstance().createURM(this);
		
		@SuppressWarnings("unchecked")
		Set<Entidad> serviceIriSet = (Set<Entidad>) Agent_Alfred
				.getInstance().setURMArgument(activeURM,
						URM_Argument.USER_CLICK, userClick);
		
		StringBuilder stringBuilder = new StringBuilder("");
		
		stringBuilder.append("Name: "	+ userClick.getName() + "\n");

		stringBuilder.append("Type: "	+ userClick.getType() + "\n");
		

		if(!userClick.getType().equalsIgnoreCase("coordinates")){
			stringBuilder.append("Email: " + obj.getInfo() + "\n");
		}
		
		DialogFragment serviceFragment = ServiceFragment.newInstance(activeURM, serviceIriSet, userClick.getType(),
				  													 stringBuilder.toString(), true);
		
		serviceFragment.show(getSupportFragmentManager(), "dialog");
		
	}
	
	/**
	 * closeURM returns the deleted agent's name, or null when nothing matched that name.
	 */
	@Override
	public void onServiceDialogCanceled(String ownerName) {
		Log.d(TAG,"onServiceDialogCanceled()");
		Log.d(TAG,"Must delete URM Agent('"+ ownerName +"')");
		String result;
		result = Agent_Alfred.getInstance().closeURM(ownerName);
		
		if(result != null)
			Log.d(TAG,"Agent \'"+ result +"\' deleted!");
		else
			Log.d(TAG,"Error deleteing agent \' "+ownerName+"\'");
		
	}
	
	/**
	 * "CallTaxi" does nothing here, and "SendMail" opens the email chooser without using the
	 * agent. Any other service moves on to its parameters; in the first two cases the agent stays
	 * open.
	 */
	@Override
	public void onServiceSelected(Entidad selectedService) {
		if(!selectedService.getFragment().equals("CallTaxi")){
			if(selectedService.getFragment().equals("SendMail")){
				sendMail();
			}else{
				askServiceParameters(selectedService.getIRI());
			}
			
		}
		
	}
	
	/**
	 * Uses the name carried by the dialog, not activeURM, so editing an older request sends the
	 * values to that request.
	 */
	@Override
	public void onParametersFilled(String urmName, Set<ParameterValue> paramValues) {
		Log.d(TAG,"onParametersFilled(), returning from ParametersDialog");
		sendUrmParameterValues(urmName, paramValues);
		
	}
	/**
	 * Example: a fix at (0.0, 3.7) passes false and keeps the flag set. A later fix at (40.4,
	 * -3.7) passes true and clears it, so only the first usable fix passes true.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		if(initCameraCenter && (location.getLatitude()!= 0.0) && (location.getLongitude()!= 0.0)){
			refreshUserLocation(location, true);
			initCameraCenter = false;
		}else{
			refreshUserLocation(location, false);
		}
	}
	
    /**
     * getMap returns null until the fragment's map is ready; the manager is created only then, and
     * later calls skip the lookup.
     */
    private void setUpMapIfNeeded() {
        if (googleMap == null) {
        	SupportMapFragment mapFragment = ((SupportMapFragment)
                    getSupportFragmentManager().findFragmentById(R.id.main_map));
            
            GoogleMap gmap = mapFragment.getMap();

            if (null != gmap)
            	googleMap = new GoogleMapsManager(mapFragment, getBaseContext(), this);
        }
    }

    /**
     * put replaces any descriptor with the same name, resetting its count, and the list is rebuilt
     * at once.
     */
    @Override
	public void onAgentLaunched(String name, String serviceType) {
    	mServiceMap.put(name, new ServiceDescriptor(name,serviceType));
    	fillServiceList();
	}

	/**
	 * Unknown names are ignored. The list is rebuilt only when the count changes; 3 then 3 does
	 * nothing, 3 then 5 rebuilds.
	 */
	@Override
	public void onOwnerUpdatesResults(String name, int numResults) {
		ServiceDescriptor sd = mServiceMap.get(name);
		
		if(sd != null){
			if(sd.getNumResults() != numResults){
				sd.setNumResults(numResults);
				fillServiceList();
			}
		}
		
		
	}
}
