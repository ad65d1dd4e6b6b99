/*
 * Drives the map screen under Robolectric to check the list of running requests. Each request is
 * launched through the dialogs in turn: a point click, the service choice, the Range parameter and
 * Go. The list is then opened from the options menu, and its row controls pause, resume,
 * highlight, edit and cancel the request. Every test starts and ends with no requests open,
 * because closeAll runs at the end of setUp and again after each test. The main looper is idled
 * after each UI action so that posted fragment transactions and callbacks have run before anything
 * is asserted.
 */
package es.drarafen.activities.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.drarafen.activities.InitActivity;
import es.drarafen.activities.MapActivity;
import es.drarafen.activities.R;
import es.drarafen.comms.alljoyn.PeersTest;
import es.drarafen.semantic.Entidad;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.sherlock.agents.Agent_URM;
import es.drarafen.sherlock.agents.common.Parameter;
import es.drarafen.sherlock.agents.common.ParameterValue;
import es.drarafen.sherlock.agents.common.UserClick;
import es.drarafen.stubs.WebServicesStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The list of running requests, as a dialog and embedded on wide screens. */
@RunWith(RobolectricTestRunner.class)
public class RequestsListTest {
	private MapActivity map;

	@Before
	public void setUp() throws Exception {
		WebServicesStub.start(0);
		Robolectric.buildActivity(InitActivity.class).setup();
		map = Robolectric.buildActivity(MapActivity.class).setup().get();
		// Agent_Alfred is a singleton that outlives each test's activities, so any request a
		// previous test left open is closed before this one starts.
		closeAll();
	}

	@After
	public void closeAll() {
		// Closes every request Alfred holds, then idles the main looper so the UI work posted by
		// closing has run; setUp calls it too.
		for (Agent_URM urm : Agent_Alfred.getInstance().getUrms())
			Agent_Alfred.getInstance().closeURM(urm);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * The service dialog, the parameter dialog and the request list are all looked up under the
	 * tag "dialog"; the tests rely on this returning the one open at that step.
	 */
	private Fragment dialog() {
		return map.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/**
	 * A ListView makes its child views only when laid out, and nothing lays it out here, so
	 * measuring and laying it out in a 480 x 2000 box gives rows that getChildAt and
	 * performItemClick can reach.
	 */
	private static ListView laidOut(View root, int id) {
		ListView list = (ListView) root.findViewById(id);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/**
	 * Scans the adapter items for the parameter named Range, then reaches its row by the id the
	 * code derives from the position (Range at position 1 gives id 9001) and takes the row's
	 * second child as the text field; fails the test if no item is named Range.
	 */
	private EditText rangeField() {
		ListView rows = laidOut(dialog().getView(), R.id.ap_parameter_list);
		for (int i = 0; i < rows.getCount(); i++)
			if (((Parameter) rows.getItemAtPosition(i)).getName().equals("Range"))
				return (EditText) ((RelativeLayout) dialog().getView().findViewById(i + 9000)).getChildAt(1);
		throw new AssertionError("no Range row");
	}

	/**
	 * Types the value and presses Go in the parameter dialog, then idles the looper so the request
	 * is created or updated before the caller asserts.
	 */
	private void go(String range) {
		rangeField().setText(range);
		dialog().getView().findViewById(R.id.ap_button_go).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** A point clicked, TransportService picked in the service dialog, Range given, Go */
	private Agent_URM launch(String range) {
		// The point clicked is the Plaza del Pilar coordinates; the service dialog opened here
		// carries the offered services as a Parcelable array in its arguments.
		map.startRequest(new UserClick(41.6565, -0.8784, 0, "Plaza del Pilar", "Coordinates"), null);
		shadowOf(getMainLooper()).idle();
		Parcelable[] services = dialog().getArguments().getParcelableArray(ServiceFragment.EXTRA_OBJECTLIST);
		// The index in the arguments array is used as the position in the dialog's list, so
		// clicking item i picks TransportService.
		for (int i = 0; i < services.length; i++)
			if (((Entidad) services[i]).getFragment().equals("TransportService"))
				laidOut(dialog().getView(), R.id.list).performItemClick(null, i, i);
		shadowOf(getMainLooper()).idle();
		go(range);
		// Index 0 holds only because this is the sole open request, which closeAll ensures.
		Agent_URM urm = Agent_Alfred.getInstance().getUrms().get(0);
		assertTrue(urm.isActive());
		return urm;
	}

	/**
	 * Opens the request list from the options menu; the cast fails the test if the "dialog"
	 * fragment is not a CurrentRequestFragment.
	 */
	private ListView openList() {
		assertTrue(shadowOf(map).clickMenuItem(R.id.menu_urm_list));
		shadowOf(getMainLooper()).idle();
		return laidOut(((CurrentRequestFragment) dialog()).getView(), R.id.list);
	}

	/**
	 * Presses a control in the first row; each call reopens the list, so the row reflects the
	 * earlier actions.
	 */
	private void click(int id) {
		((ViewGroup) openList().getChildAt(0)).findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void listPausesResumesHighlightsAndEditsARequest() {
		// Range starts at 2500, the text the edit dialog is later expected to show.
		Agent_URM urm = launch("2500");
		ViewGroup row = (ViewGroup) openList().getChildAt(0);
		assertEquals("TransportService", ((TextView) row.findViewById(R.id.aUrm_text)).getText().toString());
		row.findViewById(R.id.active_switch).performClick();
		assertFalse(urm.isActive());
		row.findViewById(R.id.active_switch).performClick();
		assertTrue(urm.isActive());
		row.findViewById(R.id.highlight_switch).performClick();
		// The map keeps the highlight per request name.
		assertEquals(Boolean.TRUE, map.getGoogleMap().getHighlighted().get(urm.getName()));

		// Edit: the parameter dialog shows the values the request runs with; Go applies new ones
		row.findViewById(R.id.edit_button).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("2500", rangeField().getText().toString());
		go("1500");
		// Range is compared with the Double 1500.0, so the typed text is stored as a number.
		for (ParameterValue v : urm.getParameterValues())
			if (v.getName().equals("Range"))
				assertEquals(1500.0, v.getValue());
		assertTrue(urm.isActive());
		// Opened again, the list keeps the highlight
		assertTrue(((CompoundButton) openList().getChildAt(0).findViewById(R.id.highlight_switch)).isChecked());
	}

	/** A decimal comma reads as a point; an edit shows the fraction and keeps it for rows out of sight too */
	@Test
	public void goReadsDecimalCommaAndRowsOutOfSight() {
		// The comma in "2,5" must be stored as 2.5, which the edit dialog then shows with a point.
		Agent_URM urm = launch("2,5");
		click(R.id.edit_button);
		assertEquals("2.5", rangeField().getText().toString());
		// A screen with room for one row: the others have no view
		ListView rows = laidOut(dialog().getView(), R.id.ap_parameter_list);
		// A height of 1 leaves room for a single child view, so Go must keep the Range value even
		// when its row has no view; the assertion below checks that 2.5 survives.
		rows.layout(0, 0, 480, 1);
		assertEquals(1, rows.getChildCount());
		dialog().getView().findViewById(R.id.ap_button_go).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(urm.getParameterValues().stream().anyMatch(v -> v.getName().equals("Range") && v.getValue().equals(2.5)));
		// No number at all is left out, as a blank field
		click(R.id.edit_button);
		// A lone minus sign holds no number; the request stays active after Go.
		go("-");
		assertTrue(urm.isActive());
	}

	@Test
	public void cancelStopsEvenAnEditedRequestAndLeavesTheEmptyView() throws Exception {
		// With no requests, the list is gone and the empty view shows.
		ListView list = openList();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, dialog().getView().findViewById(R.id.empty).getVisibility());

		// A second AllJoyn bus in this JVM that records what it receives; it is disconnected in
		// finally so it does not outlive the test.
		PeersTest.Nearby peer = new PeersTest.Nearby();
		try {
			Agent_URM urm = launch("1000");
			click(R.id.edit_button);
			go("2000");
			click(R.id.close_button);
			assertFalse(urm.isActive());
			assertTrue(Agent_Alfred.getInstance().getUrms().isEmpty());
			assertEquals(View.VISIBLE, dialog().getView().findViewById(R.id.empty).getVisibility());
			// No task of the request is left: none asks the peers (every 3 s) any more
			peer.received.clear();
			// Waiting 3.5 s is longer than the 3 s period, so a status task still running would
			// have sent at least one STATUS_ASK.
			Thread.sleep(3500);
			assertFalse(peer.received.contains("STATUS_ASK"));
		} finally {
			peer.bus.disconnect();
		}
	}

	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	@Test
	public void wideScreenEmbedsTheListWithACloseButton() {
		launch("1000");
		ViewGroup panel = (ViewGroup) map.findViewById(R.id.dialog_fragment_panel);
		// The panel is opened and closed twice to check that it can be opened again after closing.
		for (int i = 0; i < 2; i++) {
			// Two menu clicks in a row; after idling, the panel must still hold a single child.
			assertTrue(shadowOf(map).clickMenuItem(R.id.menu_urm_list));
			assertTrue(shadowOf(map).clickMenuItem(R.id.menu_urm_list));
			shadowOf(getMainLooper()).idle();
			assertEquals(1, panel.getChildCount());
			Fragment embedded = map.getSupportFragmentManager().findFragmentById(R.id.dialog_fragment_panel);
			// Once embedded, the fragment has no dialog window.
			assertNull(((CurrentRequestFragment) embedded).getDialog());
			assertEquals(1, laidOut(embedded.getView(), R.id.list).getCount());
			embedded.getView().findViewById(R.id.close_button).performClick();
			shadowOf(getMainLooper()).idle();
			assertEquals(0, panel.getChildCount());
		}
	}
}
