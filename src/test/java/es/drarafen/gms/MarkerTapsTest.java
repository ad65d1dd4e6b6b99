/*
 * Drives the map screen under Robolectric to check what tapping a marker opens: the user's own
 * marker lists the profile's services, a received researcher's marker lists SendMail and starts a
 * mail chooser, and simulated transport objects get a tier-coloured circle, move and then fade.
 * setUp starts the web-service stub, runs the init screen, writes the profile preferences and
 * seeds the random generator before the map screen exists, then show() caches the activity and its
 * map. The helpers chain as tap, pick and go, and each one idles the main looper so that the
 * dialog now under the "dialog" tag is in place before the next lookup. tearDown closes every
 * request agent so the singleton's agents do not carry over to the next test.
 */
package es.drarafen.gms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import es.drarafen.SherlockApp;
import es.drarafen.activities.InitActivity;
import es.drarafen.activities.MapActivity;
import es.drarafen.activities.R;
import es.drarafen.activities.fragments.ServiceFragment;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;
import es.drarafen.semantic.Entidad;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.sherlock.agents.Agent_URM;
import es.drarafen.sherlock.agents.common.Parameter;
import es.drarafen.simulator.Simulator;
import es.drarafen.stubs.WebServicesStub;
import es.drarafen.utils.Event;
import es.drarafen.utils.ImageUtils;
import es.drarafen.utils.RandomNumberGenerator;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Taps on the user's and on result markers; simulated objects by tier. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerTapsTest {
	/**
	 * Written as the profile name, and also the title of the user's own marker that tap and the
	 * text assertions look up.
	 */
	private static final String NAME = "Bruce Banner";
	private ActivityController<MapActivity> screen;
	private MapActivity activity;
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		// The stub is started before any screen is built, so requests made during a test reach it.
		WebServicesStub.start(0);
		Robolectric.buildActivity(InitActivity.class).setup();
		// commit writes synchronously, so the map screen reads these values when it is built just
		// below.
		prefs().putString("pref_userName_key", NAME).putString("pref_profile_key", "Researcher").putString("pref_userEmail", "bruce@example.org").commit();
		// The first map screen builds the Simulator with this seed
		RandomNumberGenerator.getInstance().setSeed(7);
		// setup() takes the activity through create, start and resume.
		screen = Robolectric.buildActivity(MapActivity.class).setup();
		show();
	}

	private void show() {
		activity = screen.get();
		// Running the posted work lets the map fragment and its markers exist before getMap and
		// marker lookups.
		shadowOf(getMainLooper()).idle();
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map)).getMap();
	}

	private static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext()).edit();
	}

	@After
	public void tearDown() {
		// Every agent the test launched is closed, and the looper is idled afterwards so the
		// callbacks those closures post run before the next test.
		for (Agent_URM urm : Agent_Alfred.getInstance().getUrms())
			Agent_Alfred.getInstance().closeURM(urm);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Returns the first marker with that exact title, or null when there is none; several tests
	 * rely on null to check that a marker is absent.
	 */
	private Marker marker(String title) {
		for (Marker m : map.getMarkers())
			if (title.equals(m.getTitle()))
				return m;
		return null;
	}

	private void tap(String title) {
		map.performMarkerClick(marker(title));
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Service and parameter dialogs are both shown under the tag "dialog", so this returns
	 * whichever dialog is current.
	 */
	private Fragment dialog() {
		return activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/**
	 * Names come from the service dialog's parcelable argument, in the same order as the list,
	 * which lets pick use an index here as a list position.
	 */
	private List<String> services() {
		List<String> names = new ArrayList<String>();
		for (Parcelable e : dialog().getArguments().getParcelableArray(ServiceFragment.EXTRA_OBJECTLIST))
			names.add(((Entidad) e).getFragment());
		return names;
	}

	private void pick(String service) {
		// The index in the argument array is taken as the row position to click.
		int i = services().indexOf(service);
		((ListView) dialog().getView().findViewById(R.id.list)).performItemClick(null, i, i);
		shadowOf(getMainLooper()).idle();
	}

	/** "Name=text", or "Name=Yes" on a yes/no row; "!" ticks mandatory */
	private void go(String... rows) {
		// Each row given as "Name=..." is matched by parameter name; row views are found by the id
		// position + 9000, child 1 is either a Spinner (its item 1 is picked) or an EditText (it
		// gets the text after "="), and child 2 is the mandatory box, ticked only when the row
		// ends with "!". For example, "Cheap=Yes!" selects item 1 on the Cheap spinner and ticks
		// it, while "Luggage=Yes" leaves Luggage unticked.
		ListView list = (ListView) dialog().getView().findViewById(R.id.ap_parameter_list);
		// Without measure and layout the ListView creates no row views, and the id lookups below
		// would find nothing.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getCount(); i++)
			for (String r : rows)
				if (r.startsWith(((Parameter) list.getItemAtPosition(i)).getName() + "=")) {
					RelativeLayout row = (RelativeLayout) list.findViewById(i + 9000);
					if (row.getChildAt(1) instanceof Spinner)
						((Spinner) row.getChildAt(1)).setSelection(1);
					else
						((EditText) row.getChildAt(1)).setText(r.substring(r.indexOf('=') + 1));
					((CheckBox) row.getChildAt(2)).setChecked(r.endsWith("!"));
				}
		// The Go button sends the dialog and launches the request.
		dialog().getView().findViewById(R.id.ap_button_go).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Measures and lays out a list so that it creates its child views, then returns it as a
	 * ListView.
	 */
	private static ListView laidOut(android.view.View list) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return (ListView) list;
	}

	/** Colour of the tier circle, above the icon */
	private static int circle(Marker m) throws Exception {
		// Reads Marker's private icon field and then that object's bitmap field by reflection, and
		// samples one pixel inside the tier circle.
		Field icon = Marker.class.getDeclaredField("icon");
		icon.setAccessible(true);
		Field bitmap = icon.getType().getDeclaredField("bitmap");
		bitmap.setAccessible(true);
		return ((Bitmap) bitmap.get(icon.get(m))).getPixel(24, 3);
	}

	@Test
	public void closedMapScreenEndsItsAgingThread() throws Exception {
		// Counts threads whose stack trace mentions GoogleMapsManager before the screen is
		// destroyed; the half-second sleep gives the thread time to exit, and the count must drop
		// by exactly one.
		long running = agingThreads();
		screen.pause().stop().destroy();
		Thread.sleep(500);
		assertEquals(running - 1, agingThreads());
	}

	private static long agingThreads() {
		// Arrays.toString turns each stack trace into text so the class name can be searched for
		// in it.
		return Thread.getAllStackTraces().values().stream().filter(t -> Arrays.toString(t).contains("GoogleMapsManager")).count();
	}

	@Test
	public void savedAndLoadedPicturesLeaveNoFileOpen() {
		Bitmap pic = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// /proc/self/fd lists the descriptors the process has open; after 50 save-and-load rounds,
		// a descriptor left open per round would add about 50, far above the allowance of 20.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			ImageUtils.saveBitmapAsProfilePic(activity, pic);
			ImageUtils.getProfileBitmap(activity, 8, 8);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 20);
	}

	@Test
	public void ownMarkerTapListsTheProfileServicesWithNameTypeAndEmail() {
		tap(NAME);
		// The dialog's text argument holds the name, the type and the email from preferences, one
		// per line, each line ending in a newline.
		assertEquals("Name: " + NAME + "\nType: Researcher\nEmail: bruce@example.org\n", dialog().getArguments().getString("text"));
		assertEquals(Arrays.asList("ResearcherService", "TouristInformationService", "TransportService"), services());
	}

	/** A researcher request, a nearby researcher "Bob" drawn for it, and a tap on Bob's marker */
	private void tapBob() {
		// Launches a ResearcherService request with KnowledgeArea Physics so that a request agent
		// exists, then hands that agent a serialized researcher as an EVENT_OBJECT_RECEIVED event
		// and taps the marker drawn for it.
		tap(NAME);
		pick("ResearcherService");
		go("KnowledgeArea=Physics");
		// A nearby researcher, handed over as AllJoynManager does
		MovingObject bob = new MovingObject("bob", "Bob", "Researcher", new GPSCoordinate(41.65, -0.88, 0), null,
				"bob@example.org", null, null, "Physics, Optics");
		// The avatar is the stored profile picture at 50 by 50, serialized to a string.
		bob.setAvatar(ImageUtils.profilePicToSerializedString(SherlockApp.getAppContext(), 50, 50));
		// The first agent in the list is taken as the one the Go click just created.
		Agent_Alfred.getInstance().getUrms().get(0).actionPerformed(new Event("EVENT_OBJECT_RECEIVED", "MovingObject", bob.serialize(), "peer"));
		shadowOf(getMainLooper()).idle();

		tap("Bob");
	}

	@Test
	public void resultMarkerTapListsTheTypeServicesAndSendMailOpensAMailChooser() {
		tapBob();
		// The researcher's email was passed as its info, so it shows on the Info line rather than
		// an Email line.
		assertEquals("Name: Bob\nType: Researcher\nInfo: bob@example.org\n", dialog().getArguments().getString("text"));
		assertEquals(Arrays.asList("SendMail"), services());
		pick("SendMail");
		// The started activity is the chooser; the mail intent itself travels inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Greetings from " + NAME, mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** Taps the request's switch in the requests list, then lays out the map screen's services list */
	private List<String> switchAndDrawServices(Agent_URM urm) {
		// Opens the requests list from the menu and clicks the switch on the row at the agent's
		// index in getUrms, which assumes the rows follow that order; then it reads text1 of each
		// laid-out row of the services list.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_urm_list));
		shadowOf(getMainLooper()).idle();
		ListView rows = laidOut(dialog().getView().findViewById(R.id.list));
		rows.getChildAt(Agent_Alfred.getInstance().getUrms().indexOf(urm)).findViewById(R.id.active_switch).performClick();
		shadowOf(getMainLooper()).idle();
		ListView services = laidOut(activity.findViewById(R.id.services_list));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < services.getChildCount(); i++)
			shown.add(((TextView) services.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
		return shown;
	}

	@Test
	public void theRequestLeftBySendMailResumesAndPausesWhileTheServicesListKeepsDrawing() {
		tapBob();
		pick("SendMail");
		// The loop keeps the last inactive agent it finds.
		Agent_URM mail = null;
		// The researcher request runs; the one the tap on Bob made is never launched
		for (Agent_URM urm : Agent_Alfred.getInstance().getUrms())
			if (!urm.isActive())
				mail = urm;
		// The simulator is turned on before the switch, so the resumed request runs while
		// simulated objects exist.
		prefs().putBoolean("pref_simulator_key", true).commit();
		List<String> shown = switchAndDrawServices(mail);
		assertTrue(mail.isActive());
		// The shown list goes in as the message so that a failure prints what was drawn.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("ResearcherService", mail.getName())));
		// With no parameters to match them against, it must not take the simulated researchers
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		switchAndDrawServices(mail);
		assertFalse(mail.isActive());
	}

	@Test
	public void simulatedObjectsShowByTierMoveEachSecondAndFadeAwayWithoutUpdates() throws Exception {
		// Turned, the map screen is made again: the first one stopped the simulator
		screen.recreate();
		show();
		prefs().putBoolean("pref_simulator_key", true).commit();
		tap(NAME);
		pick("TransportService");
		// Best: cheap, fast, luggage (shuttle); good: cheap and fast (tuktuk); other: taxi
		go("Cheap=Yes!", "Fast=Yes!", "Luggage=Yes");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The order matches the tier index below: Shuttle 0 best, Tuktuk 1 good, Taxi 2 other.
		int[] colors = { R.color.moving_ob_best, R.color.moving_ob_good, R.color.moving_ob_other };
		Map<String, Double> at = new HashMap<String, Double>();
		for (MovingObject o : Simulator.getInstance().getAllObjects()) {
			// indexOf gives -1 for any type outside the three tiers.
			int tier = Arrays.asList("Shuttle", "Tuktuk", "Taxi").indexOf(o.getType());
			if (tier < 0)
				assertNull(o.getName(), marker(o.getName())); // buses and researchers are not asked for
			else {
				// For example, a Taxi gets tier 2, so its circle must have the moving_ob_other
				// colour.
				assertEquals(o.getName(), activity.getResources().getColor(colors[tier]), circle(marker(o.getName())));
				at.put(o.getName(), marker(o.getName()).getPosition().latitude);
			}
		}
		// Only the tiered types are kept: 3 + 2 + 1 = 6.
		assertEquals(6, at.size()); // the seed gives 3 taxis, 2 shuttles, 1 tuktuk, 2 buses, 2 researchers

		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (String name : at.keySet())
			assertNotEquals(name, at.get(name), marker(name).getPosition().latitude, 0.0);

		// Switched off, no update comes: the markers turn grey after 5 s and go after 30 s
		prefs().putBoolean("pref_simulator_key", false).commit();
		// Any one tracked name will do; HashMap order picks it.
		String name = at.keySet().iterator().next();
		// The colour before fading, which later samples are compared against.
		int fresh = circle(marker(name));
		boolean faded = false;
		// Waits in real time, sleeping and idling, until the marker is gone or 40 s pass, which is
		// more than the 30 s removal; faded records whether the circle ever differed from the
		// fresh colour while the marker still existed.
		for (long end = System.currentTimeMillis() + 40000; marker(name) != null && System.currentTimeMillis() < end; ) {
			Thread.sleep(250);
			shadowOf(getMainLooper()).idle();
			faded |= marker(name) != null && circle(marker(name)) != fresh;
		}
		assertTrue(faded);
		assertNull(marker(name));
	}
}
