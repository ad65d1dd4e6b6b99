/*
 * Runs transport and tourist requests end to end against WebServicesStub. setUp starts the stub,
 * builds the map screen, feeds a simulated GPS fix to the platform location service and starts
 * location polling until the app's LocationManager reports that fix. The request tests long-click
 * the map, choose a service and then poll in real time with waitFor, because results arrive over
 * several rounds. The other tests call LocationManager, GPSCoordinate, ZGZBusStop and
 * JsonParserManager directly, and tearDown closes every agent.
 */
package es.drarafen.sherlock.task;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import es.drarafen.activities.InitActivity;
import es.drarafen.activities.MapActivity;
import es.drarafen.activities.R;
import es.drarafen.activities.fragments.ParameterFragment;
import es.drarafen.activities.fragments.ServiceFragment;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.gps.LocationManager;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.sherlock.agents.Agent_URM;
import es.drarafen.stubs.WebServicesStub;
import es.drarafen.utils.webservices.JsonParserManager;
import es.drarafen.utils.webservices.ZGZBusStop;
import es.drarafen.semantic.Entidad;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Requests on the web services (run against WebServicesStub): bus stops near the route, a bus
 * stop's arrivals, places near the point.
 */
@RunWith(RobolectricTestRunner.class)
public class Task_getWebServiceObjectsTest {

	private MapActivity activity;
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		WebServicesStub.start(0);
		Robolectric.buildActivity(InitActivity.class).setup();
		activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map)).getMap();
		// The user stands at Plaza Espana (stop 101)
		Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(41.6517);
		l.setLongitude(-0.8806);
		l.setTime(System.currentTimeMillis());
		// The simulated fix goes to the platform's location service, the fully qualified class,
		// which is not the app's LocationManager.
		shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		LocationManager.getInstance().startLocationTask();
		// Three seconds on the looper clock cover one polling period, so the app picks up the fix
		// before the assertion.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(41.6517, LocationManager.getInstance().getLocation().getLatitude(), 1e-9);
	}

	@After
	public void tearDown() {
		for (Agent_URM urm : Agent_Alfred.getInstance().getUrms())
			Agent_Alfred.getInstance().closeURM(urm);
		shadowOf(getMainLooper()).idle();
	}

	private static void waitFor(long seconds, Callable<Boolean> done) throws Exception {
		// Waits against a real-time deadline, idling the looper and sleeping 50 ms each round; the
		// final assertion fails if the condition never held.
		for (long end = System.currentTimeMillis() + seconds * 1000; !done.call() && System.currentTimeMillis() < end; ) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	/** Picks a service in the open service dialog, and gives Range in the parameter dialog if asked. */
	private void choose(String service, String range) throws Exception {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(f instanceof ServiceFragment);
		Entidad[] services = (Entidad[]) f.getArguments().getParcelableArray(ServiceFragment.EXTRA_OBJECTLIST);
		int position = -1;
		// The last matching service sets the position, and the assertion rejects a service that
		// was not offered.
		for (int i = 0; i < services.length; i++)
			if (services[i].getFragment().equals(service))
				position = i;
		assertTrue(service + " offered", position >= 0);
		ListView list = (ListView) f.getView().findViewById(R.id.list);
		list.performItemClick(null, position, position);
		shadowOf(getMainLooper()).idle();
		// A null range means no parameter dialog is expected after the click, as for
		// BusStopInformationService, which takes no parameters.
		if (range == null)
			return;
		Fragment p = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(p instanceof ParameterFragment);
		ListView params = (ListView) p.getView().findViewById(R.id.ap_parameter_list);
		// Layout makes the rows exist; the rows are then found by the id position + 9000, and
		// child 1 is the Range EditText.
		params.measure(0, 0);
		params.layout(0, 0, 480, 2000);
		for (int i = 0; i < params.getCount(); i++)
			if (params.getItemAtPosition(i).toString().contains("Range"))
				((EditText) ((RelativeLayout) p.getView().findViewById(i + 9000)).getChildAt(1)).setText(range);
		p.getView().findViewById(R.id.ap_button_go).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private List<Marker> markersTitled(String prefix) {
		List<Marker> found = new ArrayList<Marker>();
		for (Marker m : map.getMarkers())
			if (m.getTitle() != null && m.getTitle().startsWith(prefix))
				found.add(m);
		return found;
	}

	private static AlertDialog latestParada() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns the newest alert dialog only when its title is PARADA; any other dialog on top
		// gives null.
		return d != null && "PARADA".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	@Test
	public void transportRequestShowsStopsSharingALineAndTheStopInformationIsRefreshedUntilCancelled() throws Exception {
		map.performMapLongClick(new LatLng(41.6566, -0.8969));
		waitFor(10, () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ServiceFragment);
		choose("TransportService", "500");
		// The first round asks for the stop list, the next one (20 s later) draws the stops
		waitFor(30, () -> markersTitled("Poste").size() > 0);
		shadowOf(getMainLooper()).idle();
		List<String> stops = new ArrayList<String>();
		for (Marker m : markersTitled("Poste"))
			stops.add(m.getTitle());
		// Nearest to the user and nearest to the point, sharing line 32
		assertEquals(2, stops.size());
		assertTrue(stops.containsAll(Arrays.asList("Poste 101", "Poste 107")));

		map.performMarkerClick(markersTitled("Poste 107").get(0));
		shadowOf(getMainLooper()).idle();
		choose("BusStopInformationService", null);
		waitFor(10, () -> latestParada() != null);
		final AlertDialog first = latestParada();
		CharSequence[] items = shadowOf(first).getItems();
		// Each of the three lines reads line-->minutes, in the order 32, 33, 36; \d+ accepts any
		// number of minutes.
		assertEquals(3, items.length);
		for (int i = 0; i < 3; i++)
			assertTrue(items[i].toString(), items[i].toString().matches(new String[] {"32", "33", "36"}[i] + "-->\\d+ min"));
		// Refreshed every 10 s
		waitFor(15, () -> latestParada() != first);

		Agent_URM info = null;
		// The last agent whose service IRI ends with BusStopInformationService is the one to
		// cancel.
		for (Agent_URM urm : Agent_Alfred.getInstance().getUrms())
			if (urm.getServiceIRI() != null && urm.getServiceIRI().endsWith("BusStopInformationService"))
				info = urm;
		activity.onRequestCanceled(info);
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		AlertDialog last = latestParada();
		Thread.sleep(12000);
		shadowOf(getMainLooper()).idle();
		// Twelve seconds is longer than one refresh period, so a new dialog would have appeared if
		// refreshing had not stopped after the cancel.
		assertSame(last, latestParada());
	}

	@Test
	public void touristRequestShowsTheOntologyPlacesWithinRangeOnly() throws Exception {
		// The clicked point is the user's position set in setUp.
		final GPSCoordinate point = new GPSCoordinate(41.6517, -0.8806, 0);
		map.performMapLongClick(new LatLng(point.getLatitude(), point.getLongitude()));
		waitFor(10, () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ServiceFragment);
		choose("TouristInformationService", "500");
		waitFor(10, () -> markersTitled("Museo").size() > 0);
		shadowOf(getMainLooper()).idle();
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			titles.add(m.getTitle());
			// Every marker must lie within 0.5, the 500 given as Range, of the clicked point.
			assertTrue(m.getTitle(), GPSCoordinate.getDistance(point,
					new GPSCoordinate(m.getPosition().latitude, m.getPosition().longitude, 0), 4) <= 0.5);
		}
		// Museums and a church within 500 m; the Pilar (575 m) is beyond, Casa Lac is a restaurant
		assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Museo Goya", "Museo Pablo Gargallo",
				"Museo del Foro", "Museo de Zaragoza", "Catedral del Salvador")));
		assertFalse(titles.contains("Casa Lac"));
	}

	@Test
	public void manualLocationStopsPollingAndRandomLocationKeepsToItsDistance() {
		// The fix of the set-up is polled every 3 s
		GPSCoordinate pilar = new GPSCoordinate(41.6565, -0.8784, 0);
		// The manual location replaces the polled fix; after 6 s, two polling periods, it must
		// still be in place, so polling no longer overwrites it.
		LocationManager.getInstance().setManualLocation(pilar.toLocation());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(41.6565, LocationManager.getInstance().getLocation().getLatitude(), 1e-9);

		// A random location drawn with 0.005 stays within 0.005 of its origin.
		assertTrue(GPSCoordinate.getDistance(pilar, pilar.randomLocation(0.005), 4) <= 0.005);
	}

	@Test
	public void routeStopsShareALine() {
		// Nearest to the user: 101; to the point: 111 (lines 23, 36, 39, none of 101's)
		List<Integer> ids = new ArrayList<Integer>();
		// Filters the parsed bus stops by the user's position, the point and a 0.5 radius; the ids
		// are sorted so the order of the result does not matter.
		for (ZGZBusStop s : ZGZBusStop.filterInterestingStops(new JsonParserManager(null, JsonParserManager.ZGZ_BUS).getBusesZGZ(),
				new GPSCoordinate(41.6517, -0.8806, 0), new GPSCoordinate(41.6578, -0.8730, 0), 0.5))
			ids.add(s.getID());
		Collections.sort(ids);
		assertEquals(Arrays.asList(101, 114), ids);
	}

	@Test
	public void unknownStopGivesNoArrivals() {
		// Stop 105 has four arrivals in the stub data, and an unknown id gives an empty list
		// rather than an error.
		assertEquals(4, new JsonParserManager(null, JsonParserManager.ZGZ_BUS_STOP).getStopInfoZgz(105).getItems().size());
		assertTrue(new JsonParserManager(null, JsonParserManager.ZGZ_BUS_STOP).getStopInfoZgz(999).getItems().isEmpty());
	}
}
