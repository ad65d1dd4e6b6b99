/*
 * Sets up the start screen. On creation it starts the location, agent and AllJoyn bus singletons,
 * then shows the saved profile name and picture. On the first run, tracked by a flag in the
 * default shared preferences, the buttons stay unclickable for five seconds and a progress
 * indicator is shown. That same run saves the flag and profile, opens the name and picture dialog
 * and enables Wi-Fi. The dialog reports edits back through onNameAndPicChanged, and pressing back
 * stops the agent, leaves the bus and ends the process.
 */
package es.drarafen.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.drarafen.activities.fragments.NameAndPicFragment;
import es.drarafen.activities.fragments.TutorialFragment;
import es.drarafen.comms.alljoyn.AllJoynManager;
import es.drarafen.comms.wifi.WifiManager;
import es.drarafen.gps.LocationManager;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.utils.ImageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the dialog's listener interface so that NameAndPicFragment can push an edited name or
 * picture straight into this screen.
 */
public class InitActivity extends SherlockFragmentActivity implements
		NameAndPicFragment.NameAndPicListener {

	static {
		/*
		 * Native library with the AllJoyn Java bindings.
		 */
		System.loadLibrary("alljoyn_java");
	}

	/**
	 * A String tag for use in logging debug output.
	 */
	private static final String TAG = InitActivity.class.getName();
	/**
	 * Fixed pool of 120 worker threads, created with each instance and public so that other code
	 * can submit tasks to it.
	 */
	public ExecutorService exec = Executors.newFixedThreadPool(120);
	
	private ImageView mPic;
	private TextView mName;

	
	/**
	 * Assigned in onCreate, so getInstance returns null until the first activity is created, and
	 * afterwards returns the latest one.
	 */
	private static InitActivity instance = null;

	public static InitActivity getInstance() {
		return instance;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_init, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_init);
		getSupportActionBar().hide();
		// Set before the service singletons are touched, so getInstance already returns this
		// activity while they start.
		instance = this;
		
		
		// getInstance is called here only to create these singletons early; the returned objects
		// are discarded.
		LocationManager.getInstance();
		Agent_Alfred.getInstance();
		// The bus steps run in sequence: connect first, then look for advertised services, then
		// publish this one.
		AllJoynManager.getInstance().connectToBus();
		AllJoynManager.getInstance().findAdvertises();
		AllJoynManager.getInstance().publishService();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Read before the first-run block below sets this flag, so the first run still takes the
		// delayed path.
		boolean previouslyStarted = sp.getBoolean("pref_previouslyStarted_key", false);
		if (!previouslyStarted) {
			// First run: keep the buttons disabled for a while and show the progress indicator
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			findViewById(R.id.textView2).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.button1)).setClickable(false);
			((Button)findViewById(R.id.button2)).setClickable(false);
			// A Handler created on the main thread posts back to it, so the delayed Runnable can
			// safely change views.
			Handler mHandler = new Handler();
			// After 5000 ms the buttons become clickable again and the indicator and its text are
			// removed.
			mHandler.postDelayed(new Runnable () {
				@Override
				public void run() {
					((Button)findViewById(R.id.button1)).setClickable(true);
					((Button)findViewById(R.id.button2)).setClickable(true);
					findViewById(R.id.progressBar1).setVisibility(View.GONE);
					findViewById(R.id.textView2).setVisibility(View.GONE);
					
				}
				}, 5000
			);
		} else {
			// Returning users get the buttons right away because the indicator is hidden and
			// clicks are never blocked.
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			findViewById(R.id.textView2).setVisibility(View.GONE);
		}
		
		mPic = (ImageView) this.findViewById(R.id.profile_pic);
		int targetW = getResources().getDimensionPixelOffset(R.dimen.init_contact_img_width);
		int targetH = getResources().getDimensionPixelOffset(R.dimen.init_contact_img_height);
		// The picture is scaled to the image view's dimension resources before it is shown.
		Bitmap bMap = ImageUtils.getProfileBitmap(this, targetW, targetH);
		mPic.setImageBitmap(bMap);
		// Tapping the picture opens the same name and picture dialog that the first run shows.
		mPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogFragment myDialog = NameAndPicFragment.newInstance();
				myDialog.show(getSupportFragmentManager(), "Name and Pic");
				
			}});
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mName = (TextView) this.findViewById(R.id.profile_name);
		mName.setText(prefs.getString("pref_userName_key", "Bruce Wayne"));

		// This file sets the started flag only here, in debug and release builds alike; it also
		// saves the profile, opens the name and picture dialog and turns Wi-Fi on, once.
		boolean prevStarted = prefs.getBoolean("pref_previouslyStarted_key", false);
		// No write happens between the first read and this one, so both reads agree and the
		// delayed path and this block run on the same launch.
		if (!prevStarted) {
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("pref_previouslyStarted_key", Boolean.TRUE);
			// commit writes synchronously, so the flag is stored before the dialog opens.
			e.commit();
			// A second editor stores the profile value in its own commit.
			SharedPreferences.Editor e2 = prefs.edit();
			e2.putString("pref_profile_key", "User");
			e2.commit();
			DialogFragment myDialog = NameAndPicFragment.newInstance();
			myDialog.show(getSupportFragmentManager(), "Name and Pic");
			WifiManager.getInstance().setWifiEnabled(true);
		}

	}
	
    @Override
    protected void onResume() {
    	super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Rereads the stored name each time the activity returns to the foreground, so a value
		// changed elsewhere is shown.
		mName.setText(prefs.getString("pref_userName_key", "Bruce Wayne"));
    }
	
	public void click_showMap(View view) {
		Intent tempIntent = new Intent(this, MapActivity.class);
		startActivity(tempIntent);
	}
	
	public void click_showSettings(View view) {
		Intent tempIntent = new Intent(this, SettingsActivity.class);
		startActivity(tempIntent);
	}
	
	public void showTutorial(View view) {
		DialogFragment myDialog = TutorialFragment.newInstance();
		myDialog.show(getSupportFragmentManager(), "dialog");
	}
	
	@Override
	public void onNameAndPicChanged(String name, Bitmap pic) {
		// A null argument leaves the current picture or name untouched; only non-null values
		// replace what is shown.
		if (pic != null) {
			mPic.setImageBitmap(pic);
		}
		if (name != null) {
			mName.setText(name);
		}
	}
	
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed Called, cleaning background tasks");
		// A NullPointerException from either call is swallowed, so the process still exits.
		try {
			Agent_Alfred.getInstance().suicide();
			Log.d(TAG, "Disconnected AllJyin from bus");
			AllJoynManager.getInstance().disconnectFromBus();
		} catch (NullPointerException npe) {
			//null, no problem
		}
		Log.d(TAG, "bye");
		// Terminates the whole process rather than just finishing the activity, which also stops
		// the pool's threads.
		System.exit(0);
	}

}
