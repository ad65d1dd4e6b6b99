/*
 * Tests the AllJoyn peer exchange by running a second bus attachment, Nearby, in the same JVM as
 * the app's. Nearby advertises its own name, joins each session it finds under the app's service
 * name and keeps one proxy per peer. It also records every string or object sent to it. Tests call
 * the app through that proxy and read its answer from received, covering the status reply, the
 * knowledge exchange and merge, and a request that draws peer objects and asks peers for status.
 * setUp stores the user name before Nearby connects, and tearDown disconnects Nearby so its bus
 * does not carry into the next test.
 */
package es.drarafen.comms.alljoyn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import es.drarafen.SherlockApp;
import es.drarafen.activities.InitActivity;
import es.drarafen.activities.MapActivity;
import es.drarafen.activities.R;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;
import es.drarafen.objects.Ontology;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.sherlock.agents.Agent_URM;
import es.drarafen.sherlock.agents.common.Parameter;
import es.drarafen.sherlock.agents.common.ParameterValue;
import es.drarafen.sherlock.agents.common.URM_Argument;
import es.drarafen.utils.ImageUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.Status;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.StringDocumentSource;
import org.semanticweb.owlapi.io.StringDocumentTarget;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * A second bus attachment in the same JVM plays a nearby device running the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PeersTest {
	private static final String NS = "http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#";
	/**
	 * Built under the app's service prefix, so Nearby's own advertisement also matches
	 * findAdvertisedName(SERVICE_NAME), which foundAdvertisedName then skips.
	 */
	private static final String NEARBY = AllJoynManager.SERVICE_NAME + ".Dnearby";

	/** The nearby device: advertises, joins the devices it finds and keeps what they send it */
	public static class Nearby implements SomeInterface, BusObject {
		public final BusAttachment bus = new BusAttachment("Nearby", BusAttachment.RemoteMessage.Receive);
		/**
		 * Concurrent collections, as bus callbacks add to them off the test thread; peers is keyed
		 * by the advertised name of each joined app.
		 */
		final Map<String, SomeInterface> peers = new ConcurrentHashMap<String, SomeInterface>();
		public final List<String> received = new CopyOnWriteArrayList<String>();
		/**
		 * A message session, not multipoint, over any proximity and transport; used both to bind
		 * the contact port and to join.
		 */
		final SessionOpts opts = new SessionOpts(SessionOpts.TRAFFIC_MESSAGES, false, SessionOpts.PROXIMITY_ANY, SessionOpts.TRANSPORT_ANY);

		public Nearby() {
			bus.registerBusListener(new BusListener() {
				@Override
				public void foundAdvertisedName(String name, short transport, String namePrefix) {
					Mutable.IntegerValue id = new Mutable.IntegerValue();
					// Skips its own name, which matches the search prefix too; a proxy is stored
					// only when the join returns OK, using the session id the join wrote into id.
					if (!name.equals(NEARBY) && bus.joinSession(name, AllJoynManager.CONTACT_PORT, id, opts, new SessionListener()) == Status.OK)
						peers.put(name, bus.getProxyBusObject(name, AllJoynManager.OBJECT_PATH, id.value,
								new Class<?>[] { SomeInterface.class }).getInterface(SomeInterface.class));
				}
			});
			// The object is registered and the port bound before the name is advertised, so a peer
			// that finds the name can join and call in at once.
			bus.registerBusObject(this, AllJoynManager.OBJECT_PATH);
			bus.connect();
			bus.bindSessionPort(new Mutable.ShortValue(AllJoynManager.CONTACT_PORT), opts, new SessionPortListener() {
				@Override
				public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts sessionOpts) {
					// Every joiner is accepted.
					return true;
				}
			});
			// DO_NOT_QUEUE makes the request fail rather than wait if the name is already held.
			bus.requestName(NEARBY, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE);
			bus.advertiseName(NEARBY, SessionOpts.TRANSPORT_ANY);
			bus.findAdvertisedName(AllJoynManager.SERVICE_NAME);
		}

		/**
		 * Fails the test unless exactly one app has been joined, then returns its proxy.
		 */
		SomeInterface app() {
			assertEquals(1, peers.size());
			return peers.values().iterator().next();
		}

		/**
		 * The latest recorded message; throws if nothing has been received.
		 */
		String last() {
			return received.get(received.size() - 1);
		}

		@Override
		public Integer send_object(String source, String object) {
			// Replies arrive through send_object and send_string into the same list, so last()
			// sees either kind.
			received.add(object);
			return 0;
		}

		@Override
		public Integer send_string(String source, String text) {
			received.add(text);
			return 0;
		}

		@Override
		public Integer send_array(String source, String[] order) {
			return 0;
		}
	}

	private Nearby nearby;

	@Before
	public void setUp() {
		Robolectric.buildActivity(InitActivity.class).setup();
		// This is the name the app puts in the user object it returns on STATUS_ASK.
		PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext()).edit()
				.putString("pref_userName_key", "Alice").commit();
		nearby = new Nearby();
	}

	@After
	public void tearDown() {
		nearby.bus.disconnect();
	}

	@Test
	public void nearbyDeviceJoinsAndGetsTheUserOnStatusAsk() throws Exception {
		assertTrue(nearby.peers.keySet().iterator().next().startsWith(AllJoynManager.SERVICE_NAME));
		// The app's reply reaches Nearby before this call returns, as last() is read right after
		// it.
		nearby.app().send_string(NEARBY, "STATUS_ASK");
		MovingObject user = new MovingObject(nearby.last());
		assertEquals("Alice", user.getName());
		assertEquals("User", user.getType());
	}

	@Test
	public void knowledgeIsSentOnceUnchangedAndMergedWhenReceived() throws Exception {
		// Turned on before REQUEST_KNOWLEDGE so the app answers with its ontology.
		PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext()).edit()
				.putBoolean("pref_visibleOntology_key", true).commit();
		nearby.app().send_string(NEARBY, "REQUEST_KNOWLEDGE");
		Ontology sent = new Ontology(nearby.last());
		assertEquals("OK", sent.response);
		// A second request with nothing changed gets EQ.
		nearby.app().send_string(NEARBY, "REQUEST_KNOWLEDGE");
		assertEquals("EQ", new Ontology(nearby.last()).response);

		// The nearby device knows one class more
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		// Parses the sent ontology, adds a declaration of one new class and saves it in the same
		// format, so the app receives exactly one axiom it lacks, matching the count of 1 in the
		// toast.
		OWLOntology ont = manager.loadOntologyFromOntologyDocument(new StringDocumentSource(sent.ontology));
		manager.addAxiom(ont, manager.getOWLDataFactory().getOWLDeclarationAxiom(
				manager.getOWLDataFactory().getOWLClass(IRI.create(NS + "Rickshaw"))));
		StringDocumentTarget target = new StringDocumentTarget();
		manager.saveOntology(ont, manager.getOntologyFormat(ont), target);
		nearby.app().send_object(NEARBY, new Ontology("OK", target.toString()).serialize());
		// The toast is posted to the main looper.
		shadowOf(getMainLooper()).idle();
		assertEquals("New knowledge found (1 axioms)", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * True if the main map fragment has a marker with this title.
	 */
	private static boolean drawn(MapActivity map, String title) {
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.main_map)).getMap();
		for (Marker m : googleMap.getMarkers())
			if (title.equals(m.getTitle()))
				return true;
		return false;
	}

	@Test
	public void requestDrawsPeerObjectsAndAsksPeersForStatus() throws Exception {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		Agent_Alfred alfred = Agent_Alfred.getInstance();
		String urm = alfred.createURM(map);
		Set<ParameterValue> values = new HashSet<ParameterValue>();
		@SuppressWarnings("unchecked")
		Set<Parameter> params = (Set<Parameter>) alfred.setURMArgument(urm, URM_Argument.SERVICE_NAME, NS + "ResearcherService");
		// setURMArgument returns the service's parameters; Range gets 3000.0 and each other
		// parameter the text "Robotics", which appears among Bob's interests below.
		for (Parameter p : params)
			values.add(new ParameterValue(p, p.getName().equals("Range") ? (Object) 3000.0 : "Robotics", false));
		assertEquals(true, alfred.setURMArgument(urm, URM_Argument.PARAMETER_VALUES, values));
		// Finds the Agent_URM whose name createURM returned, needed for pause and restart.
		Agent_URM agent = null;
		for (Agent_URM a : alfred.getUrms())
			if (a.getName().equals(urm))
				agent = a;
		try {
			// A researcher in the requested area, with a picture as devices send theirs
			MovingObject bob = new MovingObject("bob", "Bob", "Researcher",
					new GPSCoordinate(41.65, -0.88, 0.0), null, null, null, null, "Robotics, Optics");
			bob.setAvatar(ImageUtils.profilePicToSerializedString(SherlockApp.getAppContext(), 50, 50));
			nearby.app().send_object(NEARBY, bob.serialize());
			shadowOf(getMainLooper()).idle();
			assertTrue(drawn(map, "Bob"));

			// Paused, its markers go; resumed, it draws again what peers send
			alfred.pauseURM(agent);
			shadowOf(getMainLooper()).idle();
			assertFalse(drawn(map, "Bob"));
			alfred.restartURM(agent);
			// Markers were removed on pause, so after restart Bob is drawn again only once the
			// peer sends him again.
			nearby.app().send_object(NEARBY, bob.serialize());
			shadowOf(getMainLooper()).idle();
			assertTrue(drawn(map, "Bob"));

			// The request's status task asks every peer, the first time after 3 s
			for (int i = 0; i < 100 && !nearby.received.contains("STATUS_ASK"); i++)
				Thread.sleep(50);
			// Up to 100 sleeps of 50 ms, 5 s in all, leave room for the first ask after 3 s.
			assertTrue(nearby.received.contains("STATUS_ASK"));
		} finally {
			// Closed in finally so the request's tasks stop even if an assertion fails.
			alfred.closeURM(urm);
		}
	}
}
