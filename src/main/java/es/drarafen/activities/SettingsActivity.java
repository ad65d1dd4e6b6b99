package es.drarafen.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;

import es.drarafen.SherlockApp;
import es.drarafen.comms.alljoyn.AllJoynManager;
import es.drarafen.comms.bluetooth.BluetoothManager;
import es.drarafen.gui.ResearchAreaPreference;
import es.drarafen.objects.Ontology;
import es.drarafen.semantic.Entidad;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.sherlock.agents.Agent_OM;

import java.util.List;
import java.util.Set;

import net.saik0.android.unifiedpreference.UnifiedSherlockPreferenceActivity;

import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLNamedIndividual;

/**
 * Settings screen that keeps each summary in step with its stored value and, when the user name
 * changes, looks up the profile, email and knowledge area through Agent_OM.
 */
public class SettingsActivity extends UnifiedSherlockPreferenceActivity 
										implements SharedPreferences.OnSharedPreferenceChangeListener{

	public final static String TAG = SettingsActivity.class.getName();
	/* Preferences keys definitions */
	public final static String KEY_USER_NAME = "pref_userName_key";
	public final static String KEY_PROFILE = "pref_profile_key";
	public final static String KEY_EMAIL = "pref_userEmail";
	public final static String KEY_KNOWLEDGE_AREA = "pref_knowledgeArea_key";
	public final static String KEY_BLUETOOTH_ENABLED = "pref_bluetoothEnabled_key";
	public final static String KEY_WIFIDIRECT_ENABLED = "pref_wifidirectEnabled_key";
	public final static String KEY_PREVIOUSLY_STARTED = "pref_previouslyStarted_key";
	public final static String KEY_FIRST_TIME_IN_MAP = "pref_first_time_in_map_key";
	public final static String KEY_VISIBLE_ONTOLOGY = "pref_visibleOntology_key";
	public final static String KEY_SIMULATOR = "pref_simulator_key";
	public final static String KEY_USERINFO_CAT = "pref_userInfo_cat" ;
	public final static String KEY_CONNECTIVITY_CAT = "pref_connectivity_cat";
	
	/* Local vars definitions */
	private static ResearchAreaPreference mResearchAreaPreference;
	/**
	 * These are static so the static helpers can use them, but they are only set in onCreate, so
	 * those helpers need an instance to have been created first.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * One editor is reused for every write, and each put is committed at once.
	 */
	private static SharedPreferences.Editor mEdit;
	
	//Called when activity is first created
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    //IMPORTANT: this should ALWAYS be called before accessing to the preferences
	    addPreferencesFromResource(R.xml.preferences);
	    
	    // Get an instance of our preferences
	    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext());
		mEdit = mSharedPreferences.edit();
	    
	    /* Creates the ResearchArea preferenceFragment to have it in the global context */
	    mResearchAreaPreference= (ResearchAreaPreference)findPreference(KEY_KNOWLEDGE_AREA);
	    // This must run after mResearchAreaPreference is captured: once removed from the category,
	    // findPreference no longer finds it, and the kept reference is the only way to add it
	    // back.
	    showKnowledgeArea();//This removes the preference, we will re-add it when the profile is set to researcher
	    
	    // Update summaries
		printEmailSummary();	// Prints email
		printKnowledgeAreaSummary(); //Prints the knowledge area
		printProfileSummary();
	}
	
	@Override
    protected void onResume() {
        // The listener is only registered between onResume and onPause, so summaries are refreshed
        // here to catch changes made while paused.
        super.onResume();
        // Set up a listener whenever a key changes
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        
        // Set up a summaries
        printNameSummary();
        printEmailSummary();	// Prints email
        printProfileSummary();
        // The profile may have changed while paused, so the knowledge area entry is added or
        // removed again before its summary is printed.
        showKnowledgeArea();
        printKnowledgeAreaSummary(); //Prints the knowledge area
    }
	
    @SuppressWarnings("deprecation")
	@Override
    protected void onPause() {
        super.onPause();
        // Unregister the listener
        getPreferenceScreen().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(this);
    }
	
	@Override 
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		/* THIS IS CALLED WHEN A PREFERENCE IS CHANGED */
		if (key.equals(KEY_USER_NAME)){
			printNameSummary();
			// Each commit in here calls this method again with the key it wrote. A new name can
			// therefore reset the profile, which in turn can reset the knowledge area.
			setProfileAndEmailUsingName();
			
		}else if (key.equals(KEY_PROFILE)){
			printProfileSummary();
			setKnowledgeAreaUsingProfile();
			showKnowledgeArea();
			
			// UPDATE USER MARKER TYPE
			try {
				// When the map screen or its map does not exist, the marker update is skipped.
				MapActivity.instance.getGoogleMap().updateUserMarker();
			} catch (NullPointerException e) { }
			
		}else if (key.equals(KEY_EMAIL)){
			printEmailSummary();
			
		}else if (key.equals(KEY_KNOWLEDGE_AREA)){
			printKnowledgeAreaSummary();
			Agent_OM.getInstance().addInstance(mSharedPreferences.getString(key, "-error-"), Agent_OM.getInstance().KnowledgeArea);
			
		}else if (key.equals(KEY_VISIBLE_ONTOLOGY)){			
			// Only switching this on broadcasts the ontology; switching it off sends nothing.
			if (sharedPreferences.getBoolean(key, false)) 
				AllJoynManager.getInstance().broadcastObject(new Ontology("OK", Agent_OM.getInstance().getStringOntology())); 
			
			
		}else if (key.equals(KEY_BLUETOOTH_ENABLED)){
			// Check whether BT is enabled
			if (sharedPreferences.getBoolean(key, false) 
					&& !BluetoothManager.getInstance().isEnabled()){
		        // Make your bluetooth activity enabled
			    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    // The request code must match the case in onActivityResult.
			    startActivityForResult(enableBtIntent, BluetoothManager.INTENT_ENABLE_BLUETOOTH);
			}
			
	    }else if (key.equals(KEY_WIFIDIRECT_ENABLED)){
	    }
	}
				
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
	    switch(requestCode) {
	        case BluetoothManager.INTENT_ENABLE_BLUETOOTH:
	        	// setChecked stores the value and calls the listener again. With true, Bluetooth
	        	// is already enabled; with false, the check fails; so neither asks again. Other
	        	// result codes leave the box as it is.
	        	if(resultCode == RESULT_OK){ 
	        		// Bluetooth is enabled	
	        		BluetoothManager.getInstance().setEnabled(true);
	        		CheckBoxPreference btPref = (CheckBoxPreference) findPreference(SettingsActivity.KEY_BLUETOOTH_ENABLED);
	        		btPref.setChecked(true);
	        	}
	        	else if (resultCode == RESULT_CANCELED){
	        		// Bluetooth is not enabled
	        		BluetoothManager.getInstance().setEnabled(false);
	        		CheckBoxPreference btPref = (CheckBoxPreference) findPreference(SettingsActivity.KEY_BLUETOOTH_ENABLED);
	        		btPref.setChecked(false);
	        	}
	    }
	}
	
	/**
	 * Updates profile and email based on the user name
	 */
	private static void setProfileAndEmailUsingName(){
	    try {
	    	String nameKey = mSharedPreferences.getString(KEY_USER_NAME, "-error-").toLowerCase();
	    	
	    	// OBTAIN ALL PROFILE CLASS
	    	Set<OWLClass> profileClazzs = Agent_OM.getInstance()
					.getSubClasses("Profile",false);
	    	
	    	// LOOK FOR USER TYPE IN USER INSTANCE
	    	String currentName = nameKey.trim().replace(" ", "_");
	    	// The lowercased name, with spaces turned into underscores, becomes a one-individual
	    	// class, e.g. "Bruce Wayne" -> "{bruce_wayne}".
	    	Set<OWLClass> subclassesfirst = Agent_OM.getInstance().getSuperClasses("{"+ currentName +"}", false);
			// The first superclass that is also a Profile subclass wins, and set order decides
			// which one. If none match, the stored profile is kept.
			for (OWLClass owlClass : subclassesfirst){
				if (profileClazzs.contains(owlClass)){
					String fragment = owlClass.getIRI().getFragment();
					mEdit.putString(KEY_PROFILE, fragment).commit();
					break;
				}			
			}
	    	
	    }catch (Exception ex){
	    	Log.e(TAG, ex.getMessage() == null ?
	    			"Exception while setting the profile (probably no instance of the given name)":ex.getMessage());
	    	// Any lookup failure resets the profile to the default resource string.
	    	mEdit.putString(KEY_PROFILE, 
					SherlockApp.getAppContext().getString(R.string.pref_profile_default)).commit();
	    }

	    try {
	    	String nameKey = mSharedPreferences.getString(KEY_USER_NAME, "-error-").toLowerCase().trim().replace(" ", "_");
	    		    	
	    	// LOOK FOR USER EMAIL
	    	Set<OWLNamedIndividual> individuals = Agent_OM.getInstance()
	    			.getInstances("inverse hasEmail some {"+ nameKey +"}", false);
	    	// Only the first individual is used. If none are found, the stored email is kept.
	    	if (individuals.size() > 0){
	    		String email = individuals.iterator().next().getIRI().toString().replace("mailto:", "");
	    		mEdit.putString(KEY_EMAIL, email).commit();	 
	    	}
	    		   
	    }catch (Exception ex){
	    	Log.e(TAG, ex.getMessage() == null ?
	    			"Exception while setting the email (probably no instance of the given name)":ex.getMessage());
	    	// "-" marks an email that could not be looked up.
	    	mEdit.putString(KEY_EMAIL, "-").commit();
	    }finally{
	    	//Update alfredobject information about the user
	    	Agent_Alfred.getInstance().getMyObject().setInfo(mSharedPreferences.getString(KEY_EMAIL, "-"));
	    }
	}

	/**
	 * It looks for the corresponding knowledge area of the user, just in case the user is a researcher 
	 */
	private static void setKnowledgeAreaUsingProfile(){
		// Only researchers get a knowledge area; other profiles keep whatever value was stored
		// before.
		if (mSharedPreferences.getString(KEY_PROFILE, "").equals("Researcher")){
			List<Entidad> knowledgeAreas = Agent_OM.getInstance()
					.getKnowledgeAreasOf(mSharedPreferences.getString(KEY_USER_NAME, "-error-").toLowerCase().trim().replace(" ", "_"));
			// if empty we set it to SemanticWeb as default because we don't know the knowledge area
			if (knowledgeAreas.size() == 0){
				String aDefault = "SemanticWeb";
				Log.i(TAG, String.format("No knowledge area found for this user, using [%s] as default", aDefault));
				mEdit.putString(KEY_KNOWLEDGE_AREA, aDefault).commit();
			}else{
				// When several areas are found, only the first is stored.
				mEdit.putString(KEY_KNOWLEDGE_AREA, knowledgeAreas.get(0).getFragment()).commit();
			}	
		}
	}
	
	/**
	 * Adds a preference to show the ResearchAreaPreference when the profile is researcher
	 * or removes it otherwise
	 */
	private void showKnowledgeArea(){
		// An empty or missing profile counts as not Researcher, so the entry is removed.
		String profile = mSharedPreferences.getString(KEY_PROFILE, "");
		if (profile.equals("Researcher")){
			try {
				PreferenceCategory categ = (PreferenceCategory)findPreference(KEY_USERINFO_CAT);
				categ.addPreference(mResearchAreaPreference);
			}catch (Exception ex){
				Log.e(TAG, ex.getMessage() == null ? 
						"Exception adding knowledge area preference" : ex.getMessage(), ex);
			}		
		}else{/* Remove the preference */
			try {
				PreferenceCategory categ = (PreferenceCategory)findPreference(KEY_USERINFO_CAT);
				categ.removePreference(mResearchAreaPreference);
			}catch (Exception ex){
				Log.e(TAG, ex.getMessage() == null ? 
						"Exception removing knowledge area preference" : ex.getMessage(), ex );
			}	
		}
			
	}
		
	/**
	 * Displays the current preference for user name
	 */
    @SuppressWarnings("deprecation")
	private void printNameSummary(){
    	findPreference(KEY_USER_NAME)
    	.setSummary(mSharedPreferences.getString(KEY_USER_NAME, "-error-"));
    }

    /**
	 * Displays the current preference for user email
	 */
    @SuppressWarnings("deprecation")
	private void printEmailSummary(){
    	findPreference(KEY_EMAIL)
    	.setSummary(mSharedPreferences.getString(KEY_EMAIL, "-error-"));
    }
	
    /**
	 * Displays the current preference for user profile
	 */
    @SuppressWarnings("deprecation")
	private void printProfileSummary(){
    	findPreference(KEY_PROFILE)
    	.setSummary(mSharedPreferences.getString(KEY_PROFILE, "-error-"));
    }
       
    /**
	 * Displays the current preference for user knowledge area
	 */
	private void printKnowledgeAreaSummary(){	
		try {
			// A failure here is only logged as a warning and leaves the summary unchanged.
			mResearchAreaPreference
				.setSummary(mSharedPreferences.getString(KEY_KNOWLEDGE_AREA, "-error-"));	
		}catch (Exception ex){
			Log.w(TAG, "Not printing knowledge area");
		}				
	}
	
}
