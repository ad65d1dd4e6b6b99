/*
 * Sends a MovingObject and an Ontology through serialize() and the text constructor, and checks
 * that they come back unchanged. The text separates fields with ";--;" and puts the type name
 * first, which the receiving agents use to tell payloads apart. assertSameFields compares every
 * getter, with coordinates compared at a delta of 0, so they must match exactly.
 */
package es.drarafen.objects;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import es.drarafen.SherlockApp;
import es.drarafen.activities.InitActivity;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.sherlock.agents.Agent_Alfred;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Objects and knowledge sent to peers as text come back as they left.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTransferTest {

	private static void assertSameFields(MovingObject sent, MovingObject got) {
		// assertEquals also passes when both values are null, so optional fields must stay null on
		// both sides.
		assertEquals(sent.getID(), got.getID());
		assertEquals(sent.getName(), got.getName());
		assertEquals(sent.getType(), got.getType());
		assertEquals(sent.getLocation().getLatitude(), got.getLocation().getLatitude(), 0);
		assertEquals(sent.getLocation().getLongitude(), got.getLocation().getLongitude(), 0);
		assertEquals(sent.getLocation().getAltitude(), got.getLocation().getAltitude(), 0);
		assertEquals(sent.getDevice(), got.getDevice());
		assertEquals(sent.getInfo(), got.getInfo());
		assertEquals(sent.getCurrentSpeed(), got.getCurrentSpeed());
		assertEquals(sent.getCurrentDirection(), got.getCurrentDirection());
		assertEquals(sent.getOntology(), got.getOntology());
		assertEquals(sent.getAvatar(), got.getAvatar());
		assertEquals(sent.isTresGEnabled(), got.isTresGEnabled());
		assertEquals(sent.isWifiEnabled(), got.isWifiEnabled());
		assertEquals(sent.isBluetoothEnabled(), got.isBluetoothEnabled());
		assertEquals(sent.isInternetEnabled(), got.isInternetEnabled());
	}

	@Test
	public void movingObjectComesBackFromText() {
		Robolectric.buildActivity(InitActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		// Written before getMyObject, so the user's object carries this profile; the info
		// assertion below confirms that the email reached it.
		PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext()).edit()
				.putString("pref_userName_key", "Ana").putString("pref_userEmail", "ana@example.org")
				.putString("pref_profile_key", "Researcher")
				.putString("pref_knowledgeArea_key", "SemanticWeb").commit();

		// The user's own object, as STATUS_ASK answers it (no device, speed or direction)
		MovingObject me = Agent_Alfred.getInstance().getMyObject();
		String text = me.serialize();
		// Agent_URM picks the payload by its first field
		assertEquals("MovingObject", text.split(";--;")[0]);
		MovingObject got = new MovingObject(text);
		assertSameFields(me, got);
		assertEquals("ana@example.org", got.getInfo());
		// Only the avatar's leading bracket is checked.
		assertTrue(got.getAvatar().startsWith("["));
		assertNull(got.getDevice());
		assertNull(got.getCurrentSpeed());

		// A fuller object, with a device, an altitude, a speed, a direction and empty strings for
		// info and ontology, checks that non-null values and empty strings survive.
		MovingObject bus = new MovingObject("7", "Bus7", "Bus", new GPSCoordinate(41.65, -0.88, 212.5),
				"phone", "", 12.5, -30.0, "");
		// Two radio flags are set to true so that the boolean fields are not all left at their
		// default.
		bus.setTresGEnabled(true);
		bus.setBluetoothEnabled(true);
		assertSameFields(bus, new MovingObject(bus.serialize()));
	}

	@Test
	public void ontologyComesBackFromText() {
		// The document ends in a newline, which checks that line breaks survive the text form.
		String owl = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n</rdf:RDF>\n";
		String text = new Ontology("OK", owl).serialize();
		// Agent_OM takes the first field as the event's command
		assertEquals("Ontology", text.split(";--;")[0]);
		Ontology got = new Ontology(text);
		assertEquals("OK", got.response);
		assertEquals(owl, got.ontology);

		// "Nothing changed" travels with an empty ontology
		got = new Ontology(new Ontology("EQ", "").serialize());
		assertEquals("EQ", got.response);
		assertEquals("", got.ontology);
	}
}
