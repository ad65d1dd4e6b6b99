/*
 * Checks the map screen's list of running requests: a long click on the map opens the service
 * dialog, the first service is launched with the parameter dialog left as it is, and the list then
 * shows one green row with the service name and its result count. Markers sent for that request
 * raise the count, and pausing the request takes the count back to zero. The dialogs appear after
 * posted work, so the test idles the main looper between steps and polls with idleUntil for the
 * first dialog.
 */
package es.drarafen.gui.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import es.drarafen.activities.InitActivity;
import es.drarafen.activities.MapActivity;
import es.drarafen.activities.R;
import es.drarafen.activities.fragments.ParameterFragment;
import es.drarafen.activities.fragments.ServiceFragment;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.sherlock.agents.Agent_URM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The list of running requests on the map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesListTest {

	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls up to 400 times with 25 ms sleeps, about 10 s, idling the looper each round; the
		// final assertion fails the test if the condition never holds.
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	@Test
	public void launchedRequestShowsWithItsResultCount() throws Exception {
		Robolectric.buildActivity(InitActivity.class).setup();
		final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		final FragmentManager fm = activity.getSupportFragmentManager();
		((SupportMapFragment) fm.findFragmentById(R.id.main_map)).getMap().performMapLongClick(new LatLng(41.65, -0.88));
		idleUntil(() -> fm.findFragmentByTag("dialog") instanceof ServiceFragment);

		// The user picks the first service (tourist information) and sends its parameter dialog
		Fragment services = fm.findFragmentByTag("dialog");
		((ListView) services.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
		shadowOf(getMainLooper()).idle();
		// The same tag now holds the parameter dialog, which replaced the service dialog.
		Fragment params = fm.findFragmentByTag("dialog");
		assertTrue(params instanceof ParameterFragment);
		// Go is pressed without filling in any parameter.
		params.getView().findViewById(R.id.ap_button_go).performClick();
		shadowOf(getMainLooper()).idle();

		ListView requests = (ListView) activity.findViewById(R.id.services_list);
		assertEquals(1, requests.getAdapter().getCount());
		// The row's provider id is the request key that sendMarkers takes.
		String urm = ((ServiceDescriptor) requests.getAdapter().getItem(0)).getProviderId();
		assertEquals("TouristInformationService | 0 results", rowText(requests));
		// getView with a null convertView builds a fresh row, so the colour reflects the request's
		// current state.
		assertEquals(activity.getResources().getColor(android.R.color.holo_green_dark),
				((TextView) requests.getAdapter().getView(0, null, requests).findViewById(android.R.id.text1)).getCurrentTextColor());

		// Results reach the map as the agent draws them
		activity.sendMarkers(new MovingObject("p1", "Museo", "Place", new GPSCoordinate(41.651, -0.881, 0), null), Agent_URM.ICON_BEST, urm);
		activity.sendMarkers(new MovingObject("p2", "Teatro", "Place", new GPSCoordinate(41.652, -0.882, 0), null), Agent_URM.ICON_GOOD, urm);
		shadowOf(getMainLooper()).idle();
		assertEquals("TouristInformationService | 2 results", rowText(requests));

		// Paused, the request's markers leave the map and its count drops to zero
		activity.onRequestPaused(Agent_Alfred.getInstance().getUrms().get(0), true);
		shadowOf(getMainLooper()).idle();
		assertEquals("TouristInformationService | 0 results", rowText(requests));
	}

	private static String rowText(ListView list) {
		// Builds "text1 | text2" from the first row, that is, the service name and its result
		// count.
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
				+ ((TextView) row.findViewById(android.R.id.text2)).getText();
	}
}
