/*
 * Robolectric tests of the settings screen. Summaries follow the stored values, including values
 * changed while the screen is paused. A researcher's typed knowledge area becomes an ontology
 * individual and is shared with a peer, as is the ontology when the visible switch is turned on.
 * The Bluetooth switch asks the system to enable Bluetooth and follows the answer. Before each
 * test InitActivity is built, a name, the User profile and an e-mail are stored, and a
 * PeersTest.Nearby peer joins the bus; its received list shows what the app sent. tearDown
 * disconnects that peer.
 */
package es.drarafen.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import es.drarafen.SherlockApp;
import es.drarafen.comms.alljoyn.PeersTest;
import es.drarafen.comms.bluetooth.BluetoothManager;
import es.drarafen.objects.Ontology;
import es.drarafen.sherlock.agents.Agent_OM;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Settings: summaries, a new knowledge area, the visible-ontology and Bluetooth switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	private SharedPreferences prefs;
	/**
	 * A device on the bus; its received list is read in arrival order, so the tests can check how
	 * many messages were sent and which came first.
	 */
	private PeersTest.Nearby peer;

	@Before
	public void setUp() {
		Robolectric.buildActivity(InitActivity.class).setup();
		prefs = PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext());
		prefs.edit().putString(SettingsActivity.KEY_USER_NAME, "Nobody Known").putString(SettingsActivity.KEY_PROFILE, "User")
				.putString(SettingsActivity.KEY_EMAIL, "me@here.org").commit();
		peer = new PeersTest.Nearby();
	}

	@After
	public void tearDown() {
		// Disconnects the peer's bus attachment after each test, so a new peer is created for
		// every test.
		peer.bus.disconnect();
	}

	/** The ontologies the peer was sent (a request left running may send it STATUS_ASK too) */
	private List<String> shared() {
		// A new list on each call, so counts and indexes reflect everything received up to that
		// call.
		return peer.received.stream().filter(got -> got.startsWith(Ontology.HEADER)).collect(Collectors.toList());
	}

	/**
	 * Throws NullPointerException when the preference is not on the screen.
	 */
	private static CharSequence summary(SettingsActivity settings, String key) {
		return settings.findPreference(key).getSummary();
	}

	@Test
	public void summariesShowStoredValuesAndFollowChanges() {
		// The controller is kept, not just the activity, so the test can pause and resume the same
		// screen.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		assertEquals("Nobody Known", summary(settings, SettingsActivity.KEY_USER_NAME));
		assertEquals("User", summary(settings, SettingsActivity.KEY_PROFILE));
		prefs.edit().putString(SettingsActivity.KEY_EMAIL, "other@here.org").commit();
		// A change committed while the screen is showing updates its summary at once.
		assertEquals("other@here.org", summary(settings, SettingsActivity.KEY_EMAIL));

		// Changed while paused: on resume the summaries follow and a researcher gets the area entry
		controller.pause();
		prefs.edit().putString(SettingsActivity.KEY_PROFILE, "Researcher").putString(SettingsActivity.KEY_KNOWLEDGE_AREA, "SemanticWeb").commit();
		controller.resume();
		assertEquals("Researcher", summary(settings, SettingsActivity.KEY_PROFILE));
		// The knowledge-area preference, absent for the User profile, is now present and shows the
		// stored area.
		assertEquals("SemanticWeb", summary(settings, SettingsActivity.KEY_KNOWLEDGE_AREA));
	}

	@Test
	public void newKnowledgeAreaAndVisibleSwitchShareTheOntology() {
		// Researcher is stored first, so the knowledge-area preference exists to be clicked.
		prefs.edit().putString(SettingsActivity.KEY_PROFILE, "Researcher").commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		// A new area typed in the knowledge-area dialog, then OK
		ReflectionHelpers.callInstanceMethod(settings.findPreference(SettingsActivity.KEY_KNOWLEDGE_AREA), "onClick");
		// The area dialog is an AlertDialog whose text field has id R.id.profile.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.profile)).setText("Machine Learning");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle after OK lets the work posted by the click finish before the checks.
		shadowOf(getMainLooper()).idle();
		// The typed space is stored as an underscore: "Machine Learning" becomes
		// "Machine_Learning".
		assertEquals("Machine_Learning", summary(settings, SettingsActivity.KEY_KNOWLEDGE_AREA));
		// Asked through Agent_OM with a class expression, the ontology now holds exactly one
		// KnowledgeArea individual of that name.
		assertEquals(1, Agent_OM.getInstance().getInstances("{Machine_Learning} and KnowledgeArea", false).size());
		// Adding the area sends the ontology to the peer once, and the sent ontology contains the
		// new area.
		assertEquals(1, shared().size());
		assertTrue(new Ontology(shared().get(0)).ontology.contains("Machine_Learning"));

		// Switching the ontology visible shares it; switching it off sends nothing
		CheckBoxPreference visible = (CheckBoxPreference) settings.findPreference(SettingsActivity.KEY_VISIBLE_ONTOLOGY);
		ReflectionHelpers.callInstanceMethod(visible, "onClick");
		// The second shared message comes from switching visibility on, and its response field is
		// OK.
		assertEquals("OK", new Ontology(shared().get(1)).response);
		ReflectionHelpers.callInstanceMethod(visible, "onClick");
		// Switching it off adds nothing: the count stays at two.
		assertEquals(2, shared().size());
	}

	@Test
	public void bluetoothSwitchAsksToEnableAndFollowsTheAnswer() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Both the Android adapter and the app's BluetoothManager start off, so a click on the
		// switch must ask the system to enable Bluetooth.
		shadowOf(adapter).setEnabled(false);
		BluetoothManager.getInstance().setEnabled(false);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBoxPreference bt = (CheckBoxPreference) settings.findPreference(SettingsActivity.KEY_BLUETOOTH_ENABLED);

		// Cancel is answered first, then OK; each answer gets the same round of click, request and
		// result.
		for (int answer : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			ReflectionHelpers.callInstanceMethod(bt, "onClick");
			IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
			assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
			// The enable request is started for a result with request code 2, and its own intent
			// is handed back with the answer.
			assertEquals(2, asked.requestCode);
			shadowOf(adapter).setEnabled(answer == Activity.RESULT_OK);	// what the system does
			shadowOf(settings).receiveResult(asked.intent, answer, null);
			// The checkbox, the stored preference and BluetoothManager all follow the answer: off
			// after cancel, on after OK.
			assertEquals(answer == Activity.RESULT_OK, bt.isChecked());
			assertEquals(answer == Activity.RESULT_OK, prefs.getBoolean(SettingsActivity.KEY_BLUETOOTH_ENABLED, false));
			assertEquals(answer == Activity.RESULT_OK, BluetoothManager.getInstance().isEnabled());
		}
		// Set back to off, as at the start of the test, since the OK round left BluetoothManager
		// enabled.
		BluetoothManager.getInstance().setEnabled(false);
	}
}
