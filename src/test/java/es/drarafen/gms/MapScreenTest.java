/*
 * Tests the map screen's user marker, long-click naming, place search and compass arrows under
 * Robolectric. Geocoder is replaced by a shadow that answers from a one-place list filled in
 * setUp. The user is moved by pushing a location into the system location service held by the
 * LocationManager singleton's polling task, then advancing the main-looper clock so a poll picks
 * it up. Naming and search results arrive later, so waitFor alternates idling the main looper with
 * sleeping until a condition holds. Markers are found on the map by title or by position.
 */
package es.drarafen.gms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import es.drarafen.activities.InitActivity;
import es.drarafen.activities.MapActivity;
import es.drarafen.activities.R;
import es.drarafen.activities.fragments.ServiceFragment;
import es.drarafen.gps.LocationManager;
import es.drarafen.gps.LocationRetriveTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * Map screen: user marker and GPS, long-click naming, search box, compass arrows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapScreenTest.GazetteerGeocoder.class)
public class MapScreenTest {

	/**
	 * Robolectric's Geocoder shadow keeps its answers per instance and, on SDK 35, does not serve
	 * getFromLocationName(String, int); this one answers from a small list of places: by name
	 * (case-insensitive, within the address lines) and by point (within about 100 m).
	 */
	@Implements(Geocoder.class)
	public static class GazetteerGeocoder {
		/**
		 * Static, so every Geocoder instance answers from it; setUp clears and refills it before
		 * each test.
		 */
		static final List<Address> PLACES = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			List<Address> found = new ArrayList<Address>();
			for (Address a : PLACES)
				if (found.size() < max && Math.abs(a.getLatitude() - lat) < 0.001 && Math.abs(a.getLongitude() - lng) < 0.001)
					found.add(a);
			return found;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<Address>();
			for (Address a : PLACES)
				if (found.size() < max && (a.getAddressLine(0) + ", " + a.getAddressLine(1)).toLowerCase().contains(name.toLowerCase()))
					found.add(a);
			return found;
		}
	}

	private static final String PILAR = "Plaza del Pilar, Zaragoza";
	private MapActivity activity;
	private GoogleMap map;

	@Before
	public void setUp() {
		// The one known place; its two lines join to the same text as PILAR, the marker title the
		// tests expect.
		Address a = new Address(Locale.getDefault());
		a.setAddressLine(0, "Plaza del Pilar");
		a.setAddressLine(1, "Zaragoza");
		a.setLatitude(41.6565);
		a.setLongitude(-0.8784);
		GazetteerGeocoder.PLACES.clear();
		GazetteerGeocoder.PLACES.add(a);

		Robolectric.buildActivity(InitActivity.class).setup();
		activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		// Runs the work posted during setup before the map is read.
		shadowOf(getMainLooper()).idle();
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map)).getMap();
	}

	/**
	 * Tries up to 400 times, 25 ms apart (about 10 s), idling the main looper each time so posted
	 * results are applied, then asserts the condition.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	private Marker markerTitled(String title) {
		for (Marker m : map.getMarkers())
			if (title.equals(m.getTitle()))
				return m;
		return null;
	}

	/**
	 * Compares within 1e-6 degrees rather than exactly.
	 */
	private Marker markerAt(double lat, double lng) {
		for (Marker m : map.getMarkers())
			if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6)
				return m;
		return null;
	}

	/**
	 * Both the long-click and search paths open a ServiceFragment under "dialog"; its "text"
	 * argument holds the point's description, which includes the Name line.
	 */
	private String serviceDialogText() {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(f instanceof ServiceFragment);
		return f.getArguments().getString("text");
	}

	/**
	 * The fix goes to the location service of the context the polling task holds: the singleton
	 * (static state) keeps the application of the first test of the sandbox.
	 */
	private void gpsFix(double lat, double lng) throws Exception {
		// Reads the singleton's private mLocationTask, and that task's context, by reflection.
		Field task = LocationManager.class.getDeclaredField("mLocationTask");
		task.setAccessible(true);
		Field context = LocationRetriveTask.class.getDeclaredField("context");
		context.setAccessible(true);
		Context c = (Context) context.get(task.get(LocationManager.getInstance()));
		Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The location goes to the shadow of that context's location service, which the task reads
		// on its next poll.
		shadowOf((android.location.LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	@Test
	public void gpsFixMovesUserMarker() throws Exception {
		// The singleton's polling chain lives on the main looper, which is emptied between tests.
		LocationManager.getInstance().startLocationTask();
		gpsFix(41.65, -0.88);
		// Not drawn yet: the location is taken only when the looper clock passes the next poll.
		assertNull(markerAt(41.65, -0.88));
		// Three seconds of main-looper time lets the scheduled poll run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(markerAt(41.65, -0.88));
		assertEquals(41.65, map.getCameraPosition().target.latitude, 1e-9);

		gpsFix(41.66, -0.87);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(markerAt(41.66, -0.87));
		// The old position has no marker, so the user marker moved rather than a second one being
		// added.
		assertNull(markerAt(41.65, -0.88));
	}

	@Test
	public void longClickNamesThePointAndOpensServiceDialog() throws Exception {
		// A long click at the known place's exact coordinates, which the shadow names PILAR.
		map.performMapLongClick(new LatLng(41.6565, -0.8784));
		waitFor(() -> markerTitled(PILAR) != null);
		assertTrue(serviceDialogText().contains("Name: " + PILAR));

		// No address there: the coordinates name the point, and the old click marker goes.
		final LatLng nowhere = new LatLng(41.7, -0.8);
		map.performMapLongClick(nowhere);
		// The title is the latitude, ", " and the longitude of the doubles, here "41.7, -0.8".
		waitFor(() -> markerTitled(nowhere.latitude + ", " + nowhere.longitude) != null);
		assertNull(markerTitled(PILAR));
		assertTrue(serviceDialogText().contains("Name: 41.7, -0.8"));
	}

	@Test
	public void secondLongClickBeforeTheFirstIsNamedMarksOnlyTheSecondPoint() throws Exception {
		map.performMapLongClick(new LatLng(41.6565, -0.8784));
		// The second click comes before the first is named; the test expects only the second point
		// to be marked, with the Pilar marker absent.
		map.performMapLongClick(new LatLng(41.7, -0.8));
		waitFor(() -> markerTitled("41.7, -0.8") != null);
		assertNull(markerTitled(PILAR));
	}

	@Test
	public void searchBoxSuggestsAndMarksPickedPlace() throws Exception {
		final AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.main_autoCompleteTextView1);
		final ListAdapter adapter = box.getAdapter();

		box.setText("nowhere at all");
		// Waits 300 ms and idles once, giving the lookup for a text with no match time to come
		// back empty.
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, adapter.getCount());

		box.setText("pilar");
		// "pilar" matches case-insensitively in the shadow, giving the single suggestion PILAR.
		waitFor(() -> adapter.getCount() == 1);
		assertEquals(PILAR, adapter.getItem(0));

		// The user taps the suggestion in the drop-down list
		box.showDropDown();
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		// The popup list must be measured and laid out to have a row view that performItemClick
		// can click.
		popup.getListView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		popup.getListView().layout(0, 0, 480, 800);
		assertTrue(popup.performItemClick(0));
		waitFor(() -> markerTitled(PILAR) != null);
		// The marker sits at the latitude the shadow holds for the place.
		assertEquals(41.6565, markerTitled(PILAR).getPosition().latitude, 1e-9);
		assertTrue(serviceDialogText().contains("Name: " + PILAR));
	}

	@Test
	public void compassArrowsMoveUserAndOffRestartsPolling() throws Exception {
		LocationManager.getInstance().startLocationTask();
		gpsFix(41.65, -0.88);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		Marker user = markerAt(41.65, -0.88);
		assertNotNull(user);

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_move_user));
		// Screen positions are compared before and after each arrow press: up lowers y by 30
		// pixels, right raises x by 30.
		Point start = map.getProjection().toScreenLocation(user.getPosition());
		activity.findViewById(R.id.MoveUserUp).performClick();
		shadowOf(getMainLooper()).idle();
		Point p = map.getProjection().toScreenLocation(user.getPosition());
		assertEquals(start.x, p.x);
		assertEquals(start.y - 30, p.y);
		activity.findViewById(R.id.MoveUserRight).performClick();
		shadowOf(getMainLooper()).idle();
		p = map.getProjection().toScreenLocation(user.getPosition());
		assertEquals(start.x + 30, p.x);
		assertEquals(start.y - 30, p.y);

		// Polling is stopped while the arrows show: a new fix does not move the marker
		gpsFix(41.60, -0.90);
		// Six seconds is twice the 3 s that was enough for a poll above.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(markerAt(41.60, -0.90));

		// Clicking the item again hides the arrows and restarts polling, which then picks up the
		// waiting location.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_move_user));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(markerAt(41.60, -0.90));
	}
}
