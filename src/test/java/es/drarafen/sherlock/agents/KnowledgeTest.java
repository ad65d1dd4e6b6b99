/*
 * Asks the knowledge agents, through Agent_Alfred and Agent_OM, which services a clicked type and
 * profile offer, which parameters and datatypes a service takes, how parameter values rank
 * providers into tiers, which web services instances reach, and which Range was used last. Each
 * question goes through a fresh request agent made by createURM and is answered by setURMArgument.
 * The profile is read from preferences when the question is asked, so a setProfile call partway
 * through a test changes the answers that follow.
 */
package es.drarafen.sherlock.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import es.drarafen.SherlockApp;
import es.drarafen.activities.InitActivity;
import es.drarafen.semantic.Entidad;
import es.drarafen.sherlock.agents.common.Parameter;
import es.drarafen.sherlock.agents.common.ParameterValue;
import es.drarafen.sherlock.agents.common.URM_Argument;
import es.drarafen.sherlock.agents.common.UserClick;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.semanticweb.owlapi.vocab.OWL2Datatype;

/**
 * The questions the request agent asks the knowledge agent, answered from res/raw/www2013.owl.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {
	/**
	 * Prefix joined to a service name to form the full IRI that SERVICE_NAME expects.
	 */
	private static final String NS = "http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#";
	private Agent_Alfred alfred;

	@Before
	public void setUp() {
		Robolectric.buildActivity(InitActivity.class).setup();
		alfred = Agent_Alfred.getInstance();
		// Each test starts from the plain User profile.
		setProfile("User");
	}

	private static void setProfile(String profile) {
		PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext()).edit()
				.putString("pref_profile_key", profile).commit();
	}

	/**
	 * Turns a returned set of Entidad into sorted fragment names; a TreeSet makes the comparison
	 * independent of order.
	 */
	private static Set<String> fragments(Object entities) {
		Set<String> fragments = new TreeSet<String>();
		for (Object e : (Set<?>) entities)
			fragments.add(((Entidad) e).getFragment());
		return fragments;
	}

	private static Set<String> set(String... names) {
		return new TreeSet<String>(Arrays.asList(names));
	}

	private Object ask(URM_Argument argument, Object value) {
		// Each question uses a new agent, so earlier arguments cannot affect the answer.
		return alfred.setURMArgument(alfred.createURM(null), argument, value);
	}

	private Set<String> servicesFor(String type) {
		// Only the clicked type changes; the position and the label stay fixed.
		return fragments(ask(URM_Argument.USER_CLICK, new UserClick(41.65, -0.88, 0, "here", type)));
	}

	@SuppressWarnings("unchecked")
	private Map<String, OWL2Datatype> parametersOf(String service) {
		// Maps each parameter name to its built-in datatype; parameters with the same name would
		// overwrite each other.
		Map<String, OWL2Datatype> types = new HashMap<String, OWL2Datatype>();
		for (Parameter p : (Set<Parameter>) ask(URM_Argument.SERVICE_NAME, NS + service))
			types.put(p.getName(), p.getOWLDataType().getBuiltInDatatype());
		return types;
	}

	@Test
	public void servicesFollowClickedTypeAndProfile() {
		assertEquals(set("TouristInformationService", "TransportService"), servicesFor("Coordinates"));
		assertEquals(set("CallTaxi"), servicesFor("Taxi"));
		assertEquals(set("SendMail"), servicesFor("Researcher"));
		assertEquals(set("BusStopInformationService"), servicesFor("BusStop"));
		// BusStopInformationService takes no parameters at all.
		assertTrue(parametersOf("BusStopInformationService").isEmpty());
		assertEquals(set("TouristInformationService", "TransportService"),
				fragments(ask(URM_Argument.MYUSER_CLICK, new UserClick(41.65, -0.88, 0, "me", "User"))));

		// The Researcher profile adds ResearcherService both to a map click and to a click on the
		// user's own marker.
		setProfile("Researcher");
		assertEquals(set("ResearcherService", "TouristInformationService", "TransportService"), servicesFor("Coordinates"));
		assertEquals(set("ResearcherService", "TouristInformationService", "TransportService"),
				fragments(ask(URM_Argument.MYUSER_CLICK, new UserClick(41.65, -0.88, 0, "me", "Researcher"))));
	}

	@Test
	public void transportParametersRankProvidersInTiers() {
		Map<String, OWL2Datatype> expected = new HashMap<String, OWL2Datatype>();
		expected.put("Range", OWL2Datatype.XSD_DOUBLE);
		expected.put("Cheap", OWL2Datatype.XSD_BOOLEAN);
		expected.put("Fast", OWL2Datatype.XSD_BOOLEAN);
		expected.put("Luggage", OWL2Datatype.XSD_BOOLEAN);
		assertEquals(expected, parametersOf("TransportService"));
		Map<String, OWL2Datatype> researcher = new HashMap<String, OWL2Datatype>();
		researcher.put("Range", OWL2Datatype.XSD_DOUBLE);
		// KnowledgeArea is a plain literal, unlike the typed values above.
		researcher.put("KnowledgeArea", OWL2Datatype.RDFS_LITERAL);
		assertEquals(researcher, parametersOf("ResearcherService"));

		// As the parameter dialog fills them: cheap and fast required, luggage and the range wished
		@SuppressWarnings("unchecked")
		Set<Parameter> params = (Set<Parameter>) ask(URM_Argument.SERVICE_NAME, NS + "TransportService");
		Set<ParameterValue> values = new HashSet<ParameterValue>();
		for (Parameter p : params)
			values.add(p.getName().equals("Range") ? new ParameterValue(p, 3000.0, false)
					: new ParameterValue(p, true, !p.getName().equals("Luggage")));
		Agent_OM om = Agent_OM.getInstance();
		// Each tier is asked for separately; removing best from good, then best and good from MEH,
		// leaves disjoint tiers, so the Shuttle, which meets all three wishes, counts only as
		// best.
		Set<String> best = om.getServicesFromParameterValues("TransportService", values, "BEST");
		Set<String> good = om.getServicesFromParameterValues("TransportService", values, "GOOD");
		Set<String> meh = om.getServicesFromParameterValues("TransportService", values, "MEH");
		good.removeAll(best);
		meh.removeAll(best);
		meh.removeAll(good);
		assertEquals(set("Shuttle"), om.getProvidersFromServices(best));
		assertEquals(set("Tuktuk"), om.getProvidersFromServices(good));
		assertEquals(set("Taxi"), om.getProvidersFromServices(meh));
	}

	@Test
	public void serviceInstancesReachTheirWebServices() {
		Agent_OM om = Agent_OM.getInstance();
		Set<String> reached = new TreeSet<String>();
		// Gathers the web-service providers of every instance of the three classes into one set.
		for (String instance : om.getInstances(set("BusService", "BusStopInformationService", "TouristInformationService")))
			reached.addAll(om.getWebServiceProviders(instance));
		assertEquals(set("google_POIServiceProvider_WS", "tuzsa_BusStopInformationProvider_WS", "tuzsa_BusStopProvider_WS"), reached);
		assertEquals(set("Church", "Museum", "Park", "Zoo"), om.getProvidersFromService("TouristInformationService"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theParameterDialogOffersTheLastRangeSet() {
		Parameter range = null;
		// Two agents set Range to 500 and then 800; the last value used is expected, not the
		// first.
		for (double r : new double[] { 500.0, 800.0 }) {
			String urm = alfred.createURM(null);
			// range is taken again from each agent's own parameter set, so the final lookup uses
			// the second agent's Parameter.
			for (Parameter p : (Set<Parameter>) alfred.setURMArgument(urm, URM_Argument.SERVICE_NAME, NS + "ResearcherService"))
				if (p.getName().equals("Range"))
					range = p;
			alfred.setURMArgument(urm, URM_Argument.PARAMETER_VALUES, new HashSet<ParameterValue>(Arrays.asList(new ParameterValue(range, r, false))));
		}
		assertEquals(800.0, alfred.getLastParameterValueUsed(range));
	}

	@Test
	public void anAddedInstanceIsOfTheGivenClass() {
		Agent_OM om = Agent_OM.getInstance();
		// An instance added under the Taxi class is then listed among the Taxi instances.
		om.addInstance("taxi_42", om.Taxi);
		assertTrue(om.getInstances(set("Taxi")).contains("taxi_42"));
	}
}
