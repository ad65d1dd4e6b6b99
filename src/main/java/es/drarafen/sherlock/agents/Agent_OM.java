/*
 * Keeps one shared OWL ontology, loaded from an Android raw resource, and answers questions about
 * it by turning arguments into Manchester-syntax class expressions for a DLQueryEngine. Methods
 * that change the ontology build lists of AddAxiom/RemoveAxiom changes and apply them through the
 * inherited owlOntologyManager. Where queries must see the result, they call reloadReasoner so
 * queryEngine is rebuilt from myKnowledgeOntology. The agent also merges ontologies received from
 * peers over AllJoyn and serves its own serialized ontology on request when a preference allows
 * it. It notifies listeners registered per event type in mListenerMap, and every assertion method
 * reuses the entity fields built once in the constructor.
 */
package es.drarafen.sherlock.agents;

import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import es.drarafen.SherlockApp;
import es.drarafen.activities.R;
import es.drarafen.comms.alljoyn.AllJoynManager;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.Ontology;
import es.drarafen.semantic.DLQueryEngine;
import es.drarafen.semantic.Entidad;
import es.drarafen.sherlock.agents.common.AgentsINFO;
import es.drarafen.sherlock.agents.common.Parameter;
import es.drarafen.sherlock.agents.common.ParameterValue;
import es.drarafen.utils.Event;
import es.drarafen.utils.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.StringDocumentSource;
import org.semanticweb.owlapi.io.StringDocumentTarget;
import org.semanticweb.owlapi.model.AddAxiom;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDataPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyChange;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;
import org.semanticweb.owlapi.model.RemoveAxiom;
import org.semanticweb.owlapi.vocab.OWLRDFVocabulary;

/** 
 * Agente de conocimiento
 */

public class Agent_OM extends Agent_Sherlock implements Listener {
	/** Constante para el evento */
	public final static String EVENT_NEW_KNOWLEDGE = "EVENT_NEW_KNOWLEDGE";
	/** Factory for abstract syntax of ontologies */
	public static OWLDataFactory		factory;

	/**
	 * Class entities built in the constructor from fragments of one namespace; creating them
	 * through the data factory does not add anything to myKnowledgeOntology, they only name
	 * classes for later assertions and queries.
	 */
	public final OWLClass 				User;
	public final OWLClass 				Coordinates;
	public final OWLClass 				Area;
	public final OWLClass 				Place;
	public final OWLClass 				Bus;
	public final OWLClass 				Taxi;
	public final OWLClass 				BusStop;
	public final OWLClass 				Fireman;
	public final OWLClass 				Tuktuk;
	public final OWLClass 				Shuttle;
	public final OWLClass 				Researcher;
	public final OWLClass 				KnowledgeArea;
	public final OWLClass 				Profile;
	
	/**
	 * Fixed individuals for the single local user and for their initial and destination places and
	 * areas; because the IRIs never change, each update rewrites assertions on the same
	 * individuals instead of creating new ones.
	 */
	public final OWLNamedIndividual 	user_User;
	public final OWLNamedIndividual 	user_Coordinates;
	public final OWLNamedIndividual 	user_Area;
	public final OWLNamedIndividual 	userDestination_Area;
	public final OWLNamedIndividual 	user_Place;
	public final OWLNamedIndividual 	userDestination_Place;
	
	/**
	 * Data properties; latitude and longitude receive double values from addUserData and
	 * updateDestinationCoordinate.
	 */
	public final OWLDataProperty 		latitude;
	public final OWLDataProperty 		longitude;
	public final OWLDataProperty 		temperature;
	public final OWLDataProperty 		co2;
	public final OWLDataProperty 		timestamp;
	
	/**
	 * Corner individuals of two bounding boxes, one around the current position and one around the
	 * destination; their latitude and longitude assertions are what changes between updates.
	 */
	public final OWLNamedIndividual 	userAreaTop_Coordinates;
	public final OWLNamedIndividual 	userAreaDown_Coordinates;
	public final OWLNamedIndividual 	userDestinationTop_Coordinates;
	public final OWLNamedIndividual 	userDestinationDown_Coordinates;
	
	/**
	 * Object properties that chain the user to places, places to areas and areas to corners; the
	 * hasTopCoordinate and hasDownCoordinate fields use the fragments hasTopCoordinates and
	 * hasDownCoordinates.
	 */
	public final OWLObjectProperty 		hasTopCoordinate;
	public final OWLObjectProperty 		hasDownCoordinate;
	public final OWLObjectProperty 		hasCoordinates;
	public final OWLObjectProperty 		hasGeoArea;
	public final OWLObjectProperty 		hasInitialPlace;
	public final OWLObjectProperty 		hasStop;
	public final OWLObjectProperty 		hasDestinationPlace;
	public final OWLObjectProperty 		hasParameter;
	public final OWLObjectProperty 		hasProvider;
	public final OWLObjectProperty 		isRelatedWith;
	public final OWLObjectProperty 		hasKnowledgeArea;
	
	/** The only instance of Agent_OM */
	private static Agent_OM mInstance = new Agent_OM();

	/** Mapa de listeners del agente */
	protected Map<String, Set<Listener>> mListenerMap = new HashMap<String, Set<Listener>>();
	/** Mapa para guardar el hash code de las ontologías */
	private Map<Object, Integer> ontHashMap = new HashMap<Object, Integer>();
	/** Ontología con el conocimiento del agente */
	private OWLOntology myKnowledgeOntology;
	/** Motor de consultas sobre la ontología */
	private DLQueryEngine queryEngine;
	/** Cerrojo de las consultas y de la recarga del motor */
	private final Object queryLock = new Object();
	/** Destination coordinates */
	private GPSCoordinate destination_upLeft;
	/** Destination coordinates */
	private GPSCoordinate destination_downRight;
	/** Current user coordinates */
	private GPSCoordinate user_upLeft;
	/** Current user coordinates */
	private GPSCoordinate user_downRight;
	
	/**
	 * Constructor privado para el singleton
	 */
	private Agent_OM() {
		// The superclass call must come first, as Java requires; owlOntologyManager, loadOntology,
		// loadReasoner and TAG used below are not declared in this class and come from it.
		super("OM");
		// Set here as well as by the static initializer, so mInstance already refers to this
		// object during the rest of construction.
		mInstance = this;
		// The ontology must be loaded before the reasoner, because loadReasoner is given the
		// loaded ontology's ID.
		myKnowledgeOntology = loadOntology(R.raw.www2013);
		queryEngine = loadReasoner(myKnowledgeOntology.getOntologyID());
		// The static factory is taken from the manager before any entity below is built; every
		// field from here on depends on it.
		factory = owlOntologyManager.getOWLDataFactory();
		// An entity is identified only by its IRI, so objects made later from the same IRI compare
		// equal to these fields.
		User = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#User"));
		Coordinates = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#Coordinates"));
		Area = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#Area"));
		Place = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#Place"));
		Bus = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#Bus"));
		Taxi = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#Taxi"));
		BusStop = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#BusStop"));
		Fireman = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#Fireman"));
		Tuktuk = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#Tuktuk"));
		Shuttle = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#Shuttle"));
		Researcher = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#Researcher"));
		KnowledgeArea = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#KnowledgeArea"));
		Profile = factory
				.getOWLClass(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#Profile"));
		user_User = factory
				.getOWLNamedIndividual(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#user"));
		user_Coordinates = factory
				.getOWLNamedIndividual(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#coordinates_user"));
		user_Area = factory
				.getOWLNamedIndividual(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#area_user"));
		userDestination_Area = factory
				.getOWLNamedIndividual(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#area_userDestination"));
		user_Place = factory
				.getOWLNamedIndividual(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#place_user"));
		userDestination_Place = factory
				.getOWLNamedIndividual(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#place_userDestination"));
		latitude = factory.getOWLDataProperty(IRI
				.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#latitude"));
		longitude = factory.getOWLDataProperty(IRI
				.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#longitude"));
		temperature = factory.getOWLDataProperty(IRI
				.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#temperature"));
		co2 = factory.getOWLDataProperty(IRI
				.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#co2"));
		timestamp = factory.getOWLDataProperty(IRI
				.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#timestamp"));
		userAreaTop_Coordinates = factory
				.getOWLNamedIndividual(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#coordinates_userAreaTop"));
		userAreaDown_Coordinates = factory
				.getOWLNamedIndividual(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#coordinates_userAreaDown"));
		userDestinationTop_Coordinates = factory
				.getOWLNamedIndividual(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#coordinates_userDestinationTop"));
		userDestinationDown_Coordinates = factory
				.getOWLNamedIndividual(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#coordinates_userDestinationDown"));
		hasTopCoordinate = factory
				.getOWLObjectProperty(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#hasTopCoordinates"));
		hasDownCoordinate = factory
				.getOWLObjectProperty(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#hasDownCoordinates"));
		hasCoordinates = factory
				.getOWLObjectProperty(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#hasCoordinates"));
		hasGeoArea = factory
				.getOWLObjectProperty(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#hasGeoArea"));
		hasInitialPlace = factory
				.getOWLObjectProperty(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#hasInitialPlace"));
		hasStop = factory
				.getOWLObjectProperty(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#hasStop"));
		hasDestinationPlace = factory.getOWLObjectProperty(IRI
				.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#hasDestinationPlace"));
		hasParameter = factory
				.getOWLObjectProperty(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#hasParameter"));
		hasProvider = factory
				.getOWLObjectProperty(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#hasProvider"));
		isRelatedWith = factory
				.getOWLObjectProperty(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#isRelatedWith"));
		hasKnowledgeArea = factory
				.getOWLObjectProperty(IRI
						.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#hasKnowledgeArea"));
	}

	/**
	 * Returns the object created during class initialization; nothing is created lazily here.
	 */
	public static Agent_OM getInstance() {
		return mInstance;
	}

	/**
	 * Pide al manager el reasoner con la última version de la ontología
	 * myKnowledgeOntology.
	 */
	private void reloadReasoner() {
		// Holding queryLock makes the swap wait for any query running inside a queryLock block;
		// queries made outside such blocks simply read whichever engine is current.
		synchronized (queryLock) {
			queryEngine = loadReasoner(myKnowledgeOntology.getOntologyID());
		}
	}

	/**
	 * Devuelve el conjunto de super-clases del concepto dado. Se apoya en el
	 * reasoner para ello.
	 * 
	 * @param classExpressionString
	 *            Descripción del concepto en Manchester OWL Syntax
	 * @param direct
	 *            {@code true } si solo se quiere el padre directo, {@code false
	 *            } CUALQUIER super-clase
	 * @return Conjunto de clases padre directo o no según el valor de direct
	 */
	public Set<OWLClass> getSuperClasses(String classExpressionString,
			boolean direct) {
		// Answers from the current queryEngine, so results reflect the ontology as of the last
		// reloadReasoner, not any change applied after it.
		return queryEngine.getSuperClasses(classExpressionString, direct);
	}

	/**
	 * Devuelve el conjunto de sub-clases del concepto dado. Se apoya en el
	 * reasoner para ello.
	 * 
	 * @param classExpressionString
	 *            Descripción del concepto en Manchester OWL Syntax
	 * @param direct
	 *            {@code true } si solo se quiere el hijo directo, {@code false
	 *            } CUALQUIER sub-clase
	 * @return Conjunto de clases hijo directo o no según el valor de direct
	 */
	public Set<OWLClass> getSubClasses(String classExpressionString, boolean direct) {
		return queryEngine.getSubClasses(classExpressionString, direct);
	}

	/**
	 * Devuelve el conjunto de instancias del concepto dado. Se apoya en el
	 * reasoner para ello.
	 * 
	 * @param classExpressionString
	 *            Descripción del concepto en Manchester OWL Syntax
	 * @param direct
	 *            {@code true } si solo se quieren las instancias directas,
	 *            {@code false } CUALQUIER instancia
	 * @return Conjunto de instancias directas o no según el valor de direct
	 */
	public Set<OWLNamedIndividual>	getInstances(String classExpressionString, boolean direct) {
		return queryEngine.getInstances(classExpressionString, direct);
	}

	/**
	 * Devuelve la ontología en formato cadena
	 * 
	 * @return La cadena que contiene la ontología o null si hubo algún error
	 *         guardando la ontología en el OutputStream
	 */
	public String getStringOntology() {
		// Stays null when saving fails, so callers receive null rather than a partial document.
		String ontString = null;

		try {
			StringDocumentTarget target = new StringDocumentTarget();

			// Saving in the format the ontology was loaded with lets a receiver parse the string
			// with a plain StringDocumentSource, as actionPerformed does.
			owlOntologyManager.saveOntology(myKnowledgeOntology,
					owlOntologyManager.getOntologyFormat(myKnowledgeOntology),
					target);
			
			ontString = target.toString();
		} catch (OWLOntologyStorageException e) {
			Log.e(TAG, e.getMessage());
		}
	
		return ontString;
	}
	
	/**
	 * Creates individuals for the user and areas for processing
	 */
	private void createUserInstances() {
		// All assertions go into one list and are applied by a single applyChanges call.
		List<OWLOntologyChange> changeList = new ArrayList<OWLOntologyChange>();
		AddAxiom addAx;
		
		// Types the user, coordinates, area and place individuals; the two corner individuals are
		// linked below but not typed here.
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLClassAssertionAxiom(User, user_User));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLClassAssertionAxiom(Coordinates, user_Coordinates));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLClassAssertionAxiom(Area, user_Area));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLClassAssertionAxiom(Place, user_Place));
		changeList.add(addAx);
							
		// Builds the chain user to coordinates, user to initial place, place to area, and area to
		// top and down corners; addUserData later fills those coordinates with values.
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLObjectPropertyAssertionAxiom(hasCoordinates, user_User, user_Coordinates));
		changeList.add(addAx);
		
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLObjectPropertyAssertionAxiom(hasInitialPlace, user_User, user_Place));
		changeList.add(addAx);
		
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLObjectPropertyAssertionAxiom(hasGeoArea, user_Place, user_Area));
		changeList.add(addAx);
		
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLObjectPropertyAssertionAxiom(hasTopCoordinate, user_Area, userAreaTop_Coordinates));
		changeList.add(addAx);
		
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLObjectPropertyAssertionAxiom(hasDownCoordinate, user_Area, userAreaDown_Coordinates));
		changeList.add(addAx);
		
		// The reasoner is not reloaded here, so queries see these axioms only after a later
		// reloadReasoner.
		owlOntologyManager.applyChanges(changeList);
	}
	
	private Boolean removeUserData() {
		// Collects the changes the manager reports; the result is true only if at least one data
		// assertion was actually removed.
		Set<OWLOntologyChange> changeSet = new HashSet<OWLOntologyChange>();

		// Locking the ontology object keeps these removals from interleaving with other code that
		// synchronizes on the same object.
		synchronized (myKnowledgeOntology) {
			// Only data property assertions on the user's coordinates and the two user-area
			// corners are removed; the class and object assertions from createUserInstances stay
			// in place.
			for (OWLDataPropertyAssertionAxiom ind : myKnowledgeOntology.getDataPropertyAssertionAxioms(user_Coordinates))
				changeSet.addAll(owlOntologyManager.applyChange(new RemoveAxiom(myKnowledgeOntology, ind)));
			
			for (OWLDataPropertyAssertionAxiom ind : myKnowledgeOntology.getDataPropertyAssertionAxioms(userAreaTop_Coordinates))
				changeSet.addAll(owlOntologyManager.applyChange(new RemoveAxiom(myKnowledgeOntology, ind)));
			
			for (OWLDataPropertyAssertionAxiom ind : myKnowledgeOntology.getDataPropertyAssertionAxioms(userAreaDown_Coordinates))
				changeSet.addAll(owlOntologyManager.applyChange(new RemoveAxiom(myKnowledgeOntology, ind)));
		}
		
		return !changeSet.isEmpty();
	}
	
	private Boolean addUserData() {
		double user_latitude;
		double user_longitude;
		double userAreaTop_latitude;
		double userAreaTop_longitude;
		double userAreaDown_latitude;
		double userAreaDown_longitude;
		List<OWLOntologyChange> changeSet;
		AddAxiom addAx;
		// Both corners below are derived from this single position reading taken from
		// Agent_Alfred's object.
		GPSCoordinate currentLocation = Agent_Alfred.getInstance().getMyObject().getLocation();

		user_latitude = currentLocation.getLatitude(); 
		user_longitude = currentLocation.getLongitude();
		
		// The two corner calls differ only in their second argument, -45 and 135, which are 180
		// apart; both use AgentsINFO.USER_QUERY_RADIUS and the results are kept as user_upLeft and
		// user_downRight.
		user_upLeft = GPSCoordinate.getDestinationCoordinates(currentLocation, -45, AgentsINFO.USER_QUERY_RADIUS);
	
		userAreaTop_latitude = user_upLeft.getLatitude();
		userAreaTop_longitude = user_upLeft.getLongitude();
	
		user_downRight = GPSCoordinate.getDestinationCoordinates(currentLocation, 135, AgentsINFO.USER_QUERY_RADIUS);
		
		userAreaDown_latitude = user_downRight.getLatitude();
		userAreaDown_longitude = user_downRight.getLongitude();	
	
		List<OWLOntologyChange> changeList = new ArrayList<OWLOntologyChange>();
		// Six data assertions follow: latitude and longitude for the position and for each corner.
		// Old values are not removed here; removeUserData clears the same three individuals.
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLDataPropertyAssertionAxiom(latitude, user_Coordinates, user_latitude));
		changeList.add(addAx);
		
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLDataPropertyAssertionAxiom(longitude, user_Coordinates, user_longitude));
		changeList.add(addAx);
		
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLDataPropertyAssertionAxiom(latitude, userAreaTop_Coordinates, userAreaTop_latitude));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLDataPropertyAssertionAxiom(longitude, userAreaTop_Coordinates, userAreaTop_longitude));
		changeList.add(addAx);
		
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLDataPropertyAssertionAxiom(latitude, userAreaDown_Coordinates, userAreaDown_latitude));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLDataPropertyAssertionAxiom(longitude, userAreaDown_Coordinates, userAreaDown_longitude));
		changeList.add(addAx);
	
		// Applied while holding the manager's monitor; the result is true when at least one of the
		// six assertions was new.
		synchronized (owlOntologyManager) {
			changeSet = owlOntologyManager.applyChanges(changeList);
		}
	
		return !changeSet.isEmpty();
	}
	
	/**
	 * Places a bounding box around gpsCoordinate as the user's destination using one change list
	 * applied once, then rebuilds the reasoner; returns true when the manager reports any
	 * effective change.
	 */
	public Boolean updateDestinationCoordinate(GPSCoordinate gpsCoordinate) {
		Set<OWLOntologyChange> changeSet;
		
		List<OWLOntologyChange> changeList = new ArrayList<OWLOntologyChange>();
	
		AddAxiom addAx;
		
		// The type and link assertions are re-added on every call; those already present produce
		// no reported change.
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLClassAssertionAxiom(Coordinates, userDestinationTop_Coordinates));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLClassAssertionAxiom(Coordinates, userDestinationDown_Coordinates));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLClassAssertionAxiom(Area, userDestination_Area));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLClassAssertionAxiom(Place, userDestination_Place));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLObjectPropertyAssertionAxiom(hasDestinationPlace, user_User, userDestination_Place));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLObjectPropertyAssertionAxiom(hasGeoArea, userDestination_Place, userDestination_Area));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLObjectPropertyAssertionAxiom(hasTopCoordinate, userDestination_Area, userDestinationTop_Coordinates));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLObjectPropertyAssertionAxiom(hasDownCoordinate, userDestination_Area, userDestinationDown_Coordinates));
		changeList.add(addAx);
		
		// Limpiar la ontología con las anteriores coordenadas destino
		for (OWLDataPropertyAssertionAxiom ind : myKnowledgeOntology.getDataPropertyAssertionAxioms(userDestinationTop_Coordinates))
			changeList.add(new RemoveAxiom(myKnowledgeOntology, ind));
		
		// These removals sit in the list before the new values below, and changes apply in list
		// order, so an unchanged destination has each value removed and then added back; in the
		// reverse order the identical value would be added as a no-op and then deleted, leaving
		// the corners without coordinates.
		for (OWLDataPropertyAssertionAxiom ind : myKnowledgeOntology.getDataPropertyAssertionAxioms(userDestinationDown_Coordinates))
			changeList.add(new RemoveAxiom(myKnowledgeOntology, ind));

		// Built with the same -45/135 pair and radius as the user's own box in addUserData.
		destination_upLeft = GPSCoordinate.getDestinationCoordinates(gpsCoordinate, -45, AgentsINFO.USER_QUERY_RADIUS);
		destination_downRight = GPSCoordinate.getDestinationCoordinates(gpsCoordinate, 135, AgentsINFO.USER_QUERY_RADIUS);

		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLDataPropertyAssertionAxiom(latitude, userDestinationTop_Coordinates, destination_upLeft.getLatitude()));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLDataPropertyAssertionAxiom(longitude, userDestinationTop_Coordinates, destination_upLeft.getLongitude()));
		changeList.add(addAx);

		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLDataPropertyAssertionAxiom(latitude, userDestinationDown_Coordinates, destination_downRight.getLatitude()));
		changeList.add(addAx);
	
		addAx = new AddAxiom(myKnowledgeOntology,
				factory.getOWLDataPropertyAssertionAxiom(longitude, userDestinationDown_Coordinates, destination_downRight.getLongitude()));
		changeList.add(addAx);
	
		synchronized (owlOntologyManager) {
			// Copied into a set only to test emptiness; even an unchanged destination reports its
			// remove and add pairs, so the result is then true.
			changeSet = new HashSet<OWLOntologyChange>(owlOntologyManager.applyChanges(changeList));
		}
	
		// Rebuilt so that queries on destination areas see the new corners.
		reloadReasoner();
		
		return !changeSet.isEmpty();
	}

	/**
	 * Devuelve el conjunto de servicios que contengan algún parámetro que sea
	 * del tipo dado.
	 * 
	 * @param className
	 * @return
	 */
	public Set<Entidad> getServicesFromType(String className) {
		// Starts null so the first property's result becomes the accumulator and the second
		// property's result is merged into it.
		Set<OWLClass> subClasses = null;
		String classExpression = "";
		Set<OWLClass> auxSet;
		ArrayList<OWLObjectPropertyExpression> validas = new ArrayList<OWLObjectPropertyExpression>();
		validas.add(hasParameter);
		validas.add(hasProvider);
		// For each of hasParameter and hasProvider the query is "Service and <engine short form of
		// the property> some <className>"; with the fragment as short form and className Wifi, it
		// asks for classes under "Service and hasParameter some Wifi" and then "Service and
		// hasProvider some Wifi".
		for (OWLObjectPropertyExpression aux : validas) {
			classExpression = "Service and ";
			classExpression	= classExpression.concat(queryEngine.getShortFormProvider()
					.getShortForm((OWLEntity) aux));
			classExpression = classExpression.concat(" some "+className);
			
			// Only direct subclasses are taken, so a subclass of another matching service class is
			// not returned on its own.
			auxSet = queryEngine.getSubClasses(classExpression, true);
			if (subClasses == null) {
				subClasses = auxSet;
			} else
				subClasses.addAll(auxSet);
		}

		Set<Entidad> services = new HashSet<Entidad>();
		// Each class becomes an Entidad holding its full IRI and the getLabel text.
		for (OWLEntity entity : subClasses)
			services.add(new Entidad(entity.getIRI().toString(),getLabel(entity)));

		return services;
	}

	/**
	 * Returns every Service subclass that carries no profile restriction, plus the classes
	 * restricted to the given profile class.
	 */
	public Set<Entidad> getServicesFromProfile(String className) {
		Set<OWLClass> services;
		String classExpression = "";
		Set<OWLClass> auxSet;
		classExpression = "Service";
		// All Service subclasses at any depth form the starting set.
		services = queryEngine.getSubClasses(classExpression, false);
		
		classExpression = "hasProfile" + " some " + "Profile";
		// Removing the classes under "hasProfile some Profile" drops every service bound to some
		// profile, and the next query adds back those bound to className; e.g. S1 with no profile,
		// S2 with hasProfile some Student and S3 with hasProfile some Researcher give {S1, S2} for
		// className Student when both are subclasses of Profile.
		auxSet = queryEngine.getSubClasses(classExpression, false);
		services.removeAll(auxSet);
		
		classExpression = "hasProfile" + " some " + className;
		auxSet = queryEngine.getSubClasses(classExpression, false);
		services.addAll(auxSet);
			
		Set<Entidad> servicesToReturn = new HashSet<Entidad>();
		for (OWLEntity entity : services)
			servicesToReturn.add(new Entidad(entity.getIRI().toString(),getLabel(entity)));

		return servicesToReturn;
	}
	
	/**
	 * Devuelve el conjunto de parámetros que tiene el servicio pasado como
	 * argumento.
	 * 
	 * @param serviceIRI
	 * @return
	 */
	public Set<Parameter> getParametersFromService(String serviceIRI) {
		// Manchester expressions name classes by short name, so only the fragment of the given IRI
		// is used.
		String serviceName = IRI.create(serviceIRI).getFragment();
		String classExpression = "isParameterOf some " + serviceName;
		Set<OWLClass> parameters;
		Set<Parameter> parametersOfService = new HashSet<Parameter>();

		try {
			// Direct superclasses of "isParameterOf some S" are the parameter classes declared for
			// service S.
			parameters = queryEngine.getSuperClasses(classExpression, true);
			// Subimos por la jerarquía para los que son subclase de la clase
			// servicio
			// y añadimos al conjunto
			Set<OWLClass> subClasses = queryEngine.getSubClasses(serviceName,
					false);
			// Subclasses of the service at any depth contribute their parameters too, merged into
			// the same set.
			for (OWLClass subClase : subClasses) {
				classExpression = "isParameterOf some "
						+ subClase.getIRI().getFragment();
				Set<OWLClass> superClasesConjuntoSubclase = queryEngine
						.getSuperClasses(classExpression, true);
				parameters.addAll(superClasesConjuntoSubclase);
			}

			// One class equivalent to Parameter, the reasoner node containing Parameter itself, is
			// taken as the root of the parameter hierarchy; an empty node would make next throw
			// and end in the catch.
			Set<OWLClass> resultSet = queryEngine
					.getReasoner()
					.getEquivalentClasses(
							factory.getOWLClass(IRI
									.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#Parameter")))
					.getEntities();
			Iterator<OWLClass> iterator = resultSet.iterator();
			OWLClass parameterClass = iterator.next();

			// For each parameter, the candidates are the parameter itself and those of its
			// superclasses that sit under Parameter, so data properties declared on an
			// intermediate parameter class are inherited.
			for (OWLClass parameter : parameters) {
				Set<OWLClass> parametersToGetDataProps = new HashSet<OWLClass>();
				parametersToGetDataProps.add(parameter);
				for (OWLClass candidateClass : queryEngine.getReasoner()
						.getSuperClasses(parameter, false).getFlattened())
					if (queryEngine.getReasoner()
							.getSubClasses(parameterClass, false).getFlattened()
							.contains(candidateClass))
						parametersToGetDataProps.add(candidateClass);

				// A data property is kept when one of its direct reasoner domains equals a
				// candidate, and its first declared range becomes the datatype; e.g. Temperature
				// under NumericParameter under Parameter yields an entry for Temperature for each
				// property whose domain is Temperature or NumericParameter.
				for (OWLClass clase : parametersToGetDataProps)
					for (OWLDataProperty dataProp : myKnowledgeOntology
							.getDataPropertiesInSignature())
						for (OWLClass aClass : queryEngine.getReasoner()
								.getDataPropertyDomains(dataProp, true)
								.getFlattened())
							if (aClass.equals(clase))
								parametersOfService
										.add(new Parameter(parameter, dataProp, dataProp.getRanges(myKnowledgeOntology).iterator().next().asOWLDatatype()));

			}
			return parametersOfService;
		} catch (Exception e) {
			e.printStackTrace();
			parametersOfService = new HashSet<Parameter>();
		}
		return parametersOfService;
	}

	public Set<String> getProviderTypesFromParameterValues(String rootClass,
			Set<ParameterValue> parameters, String exigencyLevel) {
		// Chains two steps: matching service classes first, then the provider classes of those
		// services.
		return getProvidersFromServices(getServicesFromParameterValues(
				rootClass, parameters, exigencyLevel));
	}

	public Set<String> getServicesFromParameterValues(String rootClass,
			Set<ParameterValue> parameters, String exigencyLevel) {
		Set<String> services = new HashSet<String>();
		Set<OWLClass> subClassSet;
		String tempString = "";
		String mandatoryString = "";
		String optionalString = "";
		String classExpressionString = "";

		// Boolean parameters become "hasParameter some P", wrapped as "not(hasParameter some P)"
		// when the value is false; every other datatype contributes an empty term.
		for (ParameterValue param : parameters) {
			tempString = "";
			switch (param.getOWLDataType().getBuiltInDatatype()) {
			case XSD_BOOLEAN:
				if ((Boolean) param.getValue() == false) {
					tempString += "not(";
				}
				tempString += "hasParameter" + " some "
						+ param.getOWLClassParameter().getIRI().getFragment();
				if ((Boolean) param.getValue() == false) {
					tempString += ")";
				}
				break;
			case XSD_STRING:
			case RDF_XML_LITERAL:
			case XSD_NORMALIZED_STRING:
			case XSD_DATE_TIME:
			case XSD_DECIMAL:
			case RDFS_LITERAL:
			case XSD_FLOAT:
			case XSD_INTEGER:
			case XSD_NON_NEGATIVE_INTEGER:
			case XSD_DOUBLE:
			case XSD_INT:
			case XSD_NON_POSITIVE_INTEGER:
			case XSD_UNSIGNED_INT:
			case XSD_POSITIVE_INTEGER:
			case XSD_LONG:
			case XSD_SHORT:
			case XSD_NEGATIVE_INTEGER:
			case XSD_BYTE:
			case XSD_UNSIGNED_BYTE:
			default:
				break;
			}

			// Mandatory terms are joined with " and " for BEST and GOOD and with " or " for MEH,
			// and the separator is added only once something has been collected; optional terms
			// are always joined with " and ".
			if (param.isMandatory()) {
				if (mandatoryString != null
						&& !mandatoryString.trim().equals("")) {
					if ("BEST".equals(exigencyLevel)) {
						mandatoryString += " and ";
					} else if ("GOOD".equals(exigencyLevel)) {
						mandatoryString += " and ";
					} else if ("MEH".equals(exigencyLevel)) {
						mandatoryString += " or ";
					}
				}
				mandatoryString += tempString;
			} else {
				if (optionalString != null
						&& !optionalString.trim().equals("")) {
					optionalString += " and ";
				}
				optionalString += tempString;
			}
		}

		// Use a class expression to filter results using
		// the given parameters
		classExpressionString = rootClass;
		// E.g. rootClass Hotel, mandatory Wifi=true and Pool=false at level BEST gives "Hotel and
		// (hasParameter some Wifi and not(hasParameter some Pool))"; the parentheses keep a MEH
		// or-list inside the conjunction with rootClass.
		if (mandatoryString != null && !mandatoryString.trim().equals("")) {
			classExpressionString += " and (" + mandatoryString + ")";
		}
		// Optional terms are appended for every level except GOOD, compared ignoring case;
		// exigencyLevel must not be null at this point.
		if (!exigencyLevel.equalsIgnoreCase("GOOD")) {
			if (optionalString != null
					&& !optionalString.trim().equals("")) {
				classExpressionString += " and (" + optionalString + ")";
			}
		}

		// Held under queryLock, so reloadReasoner waits until this query has finished.
		synchronized (queryLock) {
			subClassSet = queryEngine.getSubClasses(classExpressionString,
					false);
		}

		// Subclasses at any depth are returned, by fragment only.
		for (OWLClass service : subClassSet) {
			services.add(service.getIRI().getFragment());
		}

		return services;
	}

	public Set<String> getProvidersFromServices(Set<String> serviceClasses) {
		Set<OWLClass> obtainedProviders;
		String classExpressionString = "";
		Set<String> providers = new HashSet<String>();
		// For each service fragment, the direct superclasses of "isProviderOf some S" are its
		// provider classes; the set merges providers shared by several services.
		for (String service : serviceClasses) {
			classExpressionString = "isProviderOf some ";
			classExpressionString += service;
			obtainedProviders = queryEngine.getSuperClasses(
					classExpressionString, true);
			for (OWLClass aProvider : obtainedProviders) {
				providers.add(aProvider.getIRI().getFragment());
			}
		}
		return providers;
	}

	/**
	 * Same provider lookup as getProvidersFromServices, for a single class name.
	 */
	public Set<String> getProvidersFromService(String rootClass) {
		Set<OWLClass> dp = null;
		Set<String > classNameSet = new HashSet<String>();
		String classExpressionString;
		classExpressionString = "isProviderOf some ";
		classExpressionString += rootClass;
		
		dp = queryEngine.getSuperClasses(classExpressionString, true);
		
		for (OWLClass clase : dp) {
			classNameSet.add(clase.getIRI().getFragment());
		}
		return classNameSet;
	}

	/**
	 * Chosen at compile time for HashSet arguments; both overloads delegate to the same two calls.
	 */
	public Set<String> getProviderInstancesfromParameterValues(String rootClass, HashSet<ParameterValue> parameters, String exigencyLevel) {
		return getProviderInstancesFromServiceInstances(getServicesInstancesFromParameterValues(rootClass, parameters, exigencyLevel));
	}
	
	public Set<String> getProviderInstancesfromParameterValues(String rootClass, Set<ParameterValue> parameters, String exigencyLevel) {
		return getProviderInstancesFromServiceInstances(getServicesInstancesFromParameterValues(rootClass, parameters, exigencyLevel));
	}

	/**
	 * Builds the same expression as getServicesFromParameterValues but returns individuals, taking
	 * all instances and not only direct ones, instead of classes.
	 */
	public Set<String> getServicesInstancesFromParameterValues(String rootClass, Set<ParameterValue> parameters, String exigencyLevel) {
		Set<String> services = new HashSet<String>();
		Set<OWLNamedIndividual> instanceSet;

		String tempString = "";
		String mandatoryString = "";
		String optionalString = "";
		String classExpressionString = "";

		for (ParameterValue param : parameters) {
			tempString = "";
			switch (param.getOWLDataType().getBuiltInDatatype()) {
			case XSD_BOOLEAN:
				if (((Boolean) param.getValue()) == false) {
					tempString += "not(";
				}
				tempString += "hasParameter" + " some " + param.getOWLClassParameter().getIRI().getFragment();
				if ((Boolean) param.getValue() == false) {
					tempString += ")";
				}
				break;
			case XSD_BYTE:
			case XSD_DECIMAL:
			case XSD_DOUBLE:
			case XSD_FLOAT:
			case XSD_INT:
			case XSD_INTEGER:
			case XSD_LONG:
			case XSD_NEGATIVE_INTEGER:
			case XSD_NON_NEGATIVE_INTEGER:
			case XSD_NON_POSITIVE_INTEGER:
			case XSD_POSITIVE_INTEGER:
			case XSD_SHORT:
			case XSD_UNSIGNED_BYTE:
			case XSD_UNSIGNED_INT:
			case RDFS_LITERAL: 
			case XSD_DATE_TIME:
			case XSD_NORMALIZED_STRING:
			case RDF_PLAIN_LITERAL:
			case RDF_XML_LITERAL:
			case XSD_STRING:
			default:
				break;
			}

			if (param.isMandatory()) {
				if (mandatoryString != null	&& !mandatoryString.trim().equals("")) {
					// exigencyLevel is dereferenced here and in the GOOD check below, so it must
					// not be null.
					if (exigencyLevel.equals("BEST")) {
						mandatoryString += " and ";
					} else if (exigencyLevel.equals("GOOD")) {
						mandatoryString += " and ";
					} else if (exigencyLevel.equals("MEH")) {
						mandatoryString += " or ";
					}
				}
				mandatoryString += tempString;
			} else {
				if (optionalString != null && !optionalString.trim().equals("")) {
					optionalString += " and ";
				}
				optionalString += tempString;
			}
		}

		// Use a class expression to filter results using
		// the given parameters
		classExpressionString = rootClass;
		if (mandatoryString != null && !mandatoryString.trim().equals("")) {
			classExpressionString += " and (" + mandatoryString + ")";
		}
		if (!exigencyLevel.equalsIgnoreCase("GOOD")) {
			if (optionalString != null && !optionalString.trim().equals("")) {
				classExpressionString += " and (" + optionalString+ ")";
			}
		}

		// Held under queryLock for the same reason as in getServicesFromParameterValues.
		synchronized (queryLock) {
			instanceSet = queryEngine.getInstances(classExpressionString, false);
		}

		for (OWLNamedIndividual service : instanceSet) {
			services.add(service.getIRI().getFragment());
		}
		return services;
	}
	
	public Set<String> getProviderInstancesFromServiceInstances(Set<String> serviceInstances) {
		Set<OWLNamedIndividual> dp;
		String classExpressionString = "";
		Set<String> providers = new HashSet<String>();
		for (String service : serviceInstances) {
			// The {s} nominal limits the match to providers of that exact service individual, e.g.
			// "ServiceProvider and isProviderOf some {busLine1}".
			classExpressionString = "ServiceProvider and isProviderOf some {";
			classExpressionString += service;
			classExpressionString += "}";
			dp = queryEngine.getInstances(classExpressionString, false);
			for (OWLNamedIndividual instance : dp) {
				providers.add(instance.getIRI().getFragment());
			}
		}
		return providers;
	}

	/**
	 * Each string is parsed as a class expression; only direct instances are collected, by
	 * fragment, with duplicates across classes merged.
	 */
	public Set<String> getInstances(Set<String> classSet) {
		Set<String> instanceSet = new HashSet<String>();
		Set<OWLNamedIndividual> obtainedInstances;
		
		for (String aClass : classSet){
			Log.d(TAG, aClass);
			obtainedInstances = queryEngine.getInstances(aClass, true);
			for (OWLNamedIndividual indiv : obtainedInstances) {
				instanceSet.add(indiv.getIRI().getFragment());
			}
		}
		return instanceSet;
	}
	

	public Set<String> getRelatedIndividuals(Set<String> individualSet) {
		Set<String> returnSet = new HashSet<String>();
		String classExpressionString = "";
		
		for (String anIndividual : individualSet)
		{
			
			// Wraps the individual in a nominal, so the query finds the individuals directly in
			// "isRelatedWith some {x}", those linked to x.
			classExpressionString = "isRelatedWith some {";
			classExpressionString += anIndividual;
			classExpressionString += "}";
			Set<OWLNamedIndividual> obtainedInstances = queryEngine.getInstances(classExpressionString, true);
			for (OWLNamedIndividual indiv : obtainedInstances) {
				returnSet.add(indiv.getIRI().getFragment());
			}
		}
		return returnSet;
	}
	
	public Set<String> getRelatedClasses(Set<String> classSet) {
		Set<String> returnSet = new HashSet<String>();
		String classExpressionString = "";
		
		for (String anIndividual : classSet)
		{
			
			// Class-level counterpart: direct subclasses of "isRelatedWith some C".
			classExpressionString = "isRelatedWith some ";
			classExpressionString += anIndividual;
			Set<OWLClass> obtainedClasses = queryEngine.getSubClasses(classExpressionString, true);
			for (OWLClass indiv : obtainedClasses) {
				returnSet.add(indiv.getIRI().getFragment());
			}
		}
		return returnSet;
	}

	public boolean isWebService(String anIndividual) {
		// The intersection of the nominal {x} with WebService has direct instances only when x is
		// inferred to be a WebService.
		return !queryEngine.getInstances("{" + anIndividual + "} and WebService", true).isEmpty();
	}

	public Set<String> getWebServiceProviders(String anIndividual) {
		Set<String>stringSet = new HashSet<String>();
		// Collects every instance of WebService that provides x, not only direct ones.
		for (OWLNamedIndividual indiv : queryEngine.getInstances("WebService and isProviderOf some {" + anIndividual + "}", false)) {
			stringSet.add(indiv.getIRI().getFragment());
		}
		return stringSet;
	}

	/**
	 * Añade el conocimiento de la ontología que entra como argumento al
	 * conocimiento de la instancia. Compara los axiomas de cada ontología y
	 * añade las cosas nuevas
	 * 
	 * @param anotherOnt
	 *            Es la ontología que se añade a la ontología guardada en esta
	 *            instancia
	 * @return Número de axiomas de diferencia entre la ontología de la factoría
	 *         y la ontología de entrada
	 * @throws OWLOntologyCreationException
	 */
	public Integer addOntologyKnowledge(OWLOntology anotherOnt)
			throws OWLOntologyCreationException {
		// Only additions are made, so the merge is a union: axioms absent from anotherOnt are
		// never removed locally.
		Set<OWLOntologyChange> changeSet = new HashSet<OWLOntologyChange>();
		// Snapshot of the local axioms taken once, so each containment test compares with the
		// state on entry.
		Set<OWLAxiom> mySet = myKnowledgeOntology.getAxioms();
		Set<OWLAxiom> openedSet = anotherOnt.getAxioms();

		// Each new axiom is applied separately and the reported changes are counted; e.g. a peer
		// ontology of 120 axioms of which 100 are already here yields 20 changes and returns 20.
		for (OWLAxiom axiom : openedSet) {
			if (!mySet.contains(axiom)) {
				changeSet.addAll(owlOntologyManager
						.applyChange(new AddAxiom(myKnowledgeOntology, axiom)));
			}
		}

		if (changeSet.size() > 0) {
			SherlockApp
					.toast(String.format("New knowledge found (%d axioms)",	changeSet.size()), Toast.LENGTH_LONG);
			Log.i(TAG,	String.format("New knowledge found (%d axioms)", changeSet.size()));

			// The reasoner is rebuilt before listeners run, so a listener that queries from
			// actionPerformed sees the merged knowledge.
			reloadReasoner();
			informListeners(new Event(EVENT_NEW_KNOWLEDGE, "new_knowledge_about_this", null));
		}

		// Returns 0 when nothing was new, in which case no toast, reload or event happens.
		return changeSet.size();
	}

	/**
	 * Añade una instancia a la ontología.
	 * 
	 * @param fragment
	 *            Fragmento del URI
	 * @param instanceOf
	 *            Clase de la que es instancia
	 */
	public void addInstance(String fragment, OWLClass instanceOf) {
		List<OWLOntologyChange> changeList = new ArrayList<OWLOntologyChange>();
		AddAxiom addAx;

		// The fragment is appended as given to the fixed namespace, with no replacement of spaces
		// unlike createUserInstance.
		OWLNamedIndividual newInstance = factory.getOWLNamedIndividual(IRI.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#" + fragment));
		addAx = new AddAxiom(myKnowledgeOntology, factory.getOWLClassAssertionAxiom(instanceOf, newInstance));
		changeList.add(addAx);

		// A non-empty result means the assertion was new; only then is the reasoner rebuilt and
		// the whole ontology broadcast to peers with response OK.
		if (owlOntologyManager.applyChanges(changeList).size() > 0) {
			Log.i(TAG, "New instance added, reloagind reasoner and broadcasting new knowledge");
			reloadReasoner();
			AllJoynManager.getInstance().broadcastObject(
					new Ontology("OK", getStringOntology()));
		} else {
			Log.i(TAG, "No instance added, already in the ontology");
		}
	}

	/**
	 * Obtiene una etiqueta legible por los usuarios del objeto OWL dado
	 * 
	 * @param entity
	 *            El objeto de la ontología
	 * @return Una etiqueta más legible para crear el interfaz para usuarios
	 */
	public String getLabel(OWLEntity entity) {
		String literal;
		// Takes the literal of the first rdfs:label annotation; with several labels, whichever the
		// set iterator yields first is used.
		try {
			// Obtenemos el valor de la propiedad rdfs:label
			literal = ((OWLLiteral) entity
					.getAnnotations(
							myKnowledgeOntology,
							factory.getOWLAnnotationProperty(OWLRDFVocabulary.RDFS_LABEL.getIRI()))
					.iterator().next().getValue()).getLiteral();
		} catch (Exception e) {
			// Si no tiene etiqueta, usamos el fragmento del URI como etiqueta
			literal = entity.getIRI().getFragment();
		}
		// A missing label makes iterator.next fail and a non-literal value makes the cast fail;
		// both fall back to the IRI fragment.
		return literal;
	}

	/**
	 * Builds ontologyIRI#fragment, the inverse of the fragment extraction used by the query
	 * methods.
	 */
	public String getURIfromFragment(String fragment) {
		return myKnowledgeOntology.getOntologyID().getOntologyIRI().toString()
				+ "#" + fragment;
	}

	/**
	 * Defaults to false when the preference was never set, so nothing is shared until it is
	 * enabled.
	 */
	public boolean isOntologyVisible() {
		return PreferenceManager
				.getDefaultSharedPreferences(SherlockApp.getAppContext())
				.getBoolean("pref_visibleOntology_key", false);
	}

	/**
	 * Añade un listener a este agente.
	 * 
	 * @param listento
	 *            Tipo de evento al que se subscribe
	 * @param listener
	 *            El objeto a notificar
	 */
	public void addListener(String listento, Listener listener) {
		// The first subscription for a type creates its set; subscribing the same listener twice
		// leaves a single entry.
		Set<Listener> auxSet = mListenerMap.get(listento);

		if (auxSet == null)
			auxSet = new HashSet<Listener>();

		auxSet.add(listener);

		mListenerMap.put(listento, auxSet);
	}

	/**
	 * Elimina un listener de este agente.
	 * 
	 * @param listento
	 *            Tipo de evento del que se desuscribe
	 * @param listener
	 *            El objeto que ya no se notifica
	 */
	public void removeListener(String listento, Listener listener) {
		try {
			Set<Listener> auxSet = mListenerMap.get(listento);
			// A type with no set throws NullPointerException, which is swallowed below; sets
			// emptied by removal stay in the map.
			auxSet.remove(listener);
			mListenerMap.put(listento, auxSet);
		} catch (NullPointerException e) {
			// El listener no existía para ese evento
		}
	}

	/**
	 * Notifica a todos los listeners subscritos al evento
	 * 
	 * @param event
	 *            El evento que se notifica a los objetos suscritos
	 */
	private void informListeners(Event event) {
		// Listeners are called synchronously on the caller's thread, in HashSet order, which is
		// unspecified.
		if (mListenerMap.get(event.getEventType()) == null)
			Log.d(TAG, "No listener subscribed to " + event.getEventType());
		else
			for (Listener listener : mListenerMap.get(event.getEventType()))
				listener.actionPerformed(event);
	}

	public void createUserInstance(String name) {
		List<OWLOntologyChange> changeList = new ArrayList<OWLOntologyChange>();
		AddAxiom addAx;

		// The name is trimmed and spaces become underscores, e.g. "  field team " becomes
		// "field_team"; getKnowledgeAreasOf must be given that underscored form.
		OWLNamedIndividual individual = factory.getOWLNamedIndividual(
				IRI.create("http://www.semanticweb.org/ontologies/2012/10/zaragoza.owl#" + name.trim().replace(" ", "_")));
		addAx = new AddAxiom(myKnowledgeOntology, factory.getOWLClassAssertionAxiom(User, individual));
		changeList.add(addAx);

		owlOntologyManager.applyChanges(changeList);

		// Reloaded so the new User individual is visible to queries at once.
		reloadReasoner();
	}

	/**
	 * Obtiene una lista de áreas de conocimiento en las que el usuario con el nombre suministrado es experto.
	 * @param name El nombre del usuario en la ontology
	 */
	public List<Entidad> getKnowledgeAreasOf(String name) {
		List<Entidad> knowledgeAreaList = new ArrayList<Entidad>();
		try {
			// Direct instances of "isKnowledgeOf some {name}"; name must parse as an individual
			// name, and a failure is logged, leaving the list with whatever was added so far.
			for (OWLNamedIndividual knowledgeArea : queryEngine.getInstances("isKnowledgeOf some {" + name + "}", true))
				knowledgeAreaList.add(new Entidad(knowledgeArea.getIRI().toString(), getLabel(knowledgeArea)));
		} catch (Exception e) {
			Log.e(TAG, "Exception getting the knowledge areas of " + name, e);
		}

		return knowledgeAreaList;
	}

	@Override
	public void actionPerformed(Event event) {		
		String eventType = event.getEventType();

		// On a new peer, the whole ontology is pushed to everyone, but only if sharing is enabled.
		if (eventType.equals("EVENT_NEW_PEER_CONNECTED")) {
			if (isOntologyVisible())
				AllJoynManager.getInstance().broadcastObject(
						new Ontology("OK", getStringOntology()));
				
		} else if (eventType.equals("EVENT_OBJECT_RECEIVED")) {
			// Only objects with command Ontology are handled; the response code then selects the
			// action.
			if (event.getCommand().equals("Ontology")) {
				Ontology received = new Ontology((String) event.getObject());
				if (received.response.equals("OK"))
					try {
						// Loading into a new manager keeps the received ontology out of
						// owlOntologyManager; addOntologyKnowledge then copies in only the axioms
						// absent locally.
						OWLOntology receivedOntology = OWLManager.createOWLOntologyManager()
								.loadOntologyFromOntologyDocument(new StringDocumentSource(received.ontology));
						addOntologyKnowledge(receivedOntology);
					} catch (OWLOntologyCreationException e) {
						Log.e(TAG, e.getMessage());
					} else if (received.response.equals("NO")) {
						// No tiene visible la ontology, pasamos
					} else if (received.response.equals("EQ")) {
						// EQ is what the sender returns when its serialized ontology hashes the
						// same as the one it last sent to this agent.
						Log.i(TAG, "No changes in the received knowledge");
					}
			}

		} else if (eventType.equals("EVENT_STRING_RECEIVED")) {
			// Recibimos una petición para mandar conocimiento. Si estamos
			// correctamente configurados contestamos.
			if (event.getObject().toString().equals("REQUEST_KNOWLEDGE")) {
				// Knowledge requests are answered only when sharing is enabled; otherwise nothing
				// is sent back.
				if (isOntologyVisible()) {
					String ont = getStringOntology();
					String senderName = event.getSender().toString();
					// The hash of the text last sent to each sender name is kept in ontHashMap;
					// e.g. a first request finds no entry, so the full text goes out and its hash
					// h is stored, and a second request with no changes produces the same string
					// and hash h, so EQ with an empty body is sent.
					if ( ontHashMap.get(senderName) != null && ontHashMap.get(senderName).equals(ont.hashCode())) {
						// Ya habíamos mandado conocimiento y la ontología no ha cambiado desde entonces
						AllJoynManager.getInstance().sendObject(new Ontology("EQ", ""), event.getSender().toString());
					} else {
						// Mandamos conocimiento
						AllJoynManager.getInstance().sendObject(new Ontology("OK", ont), event.getSender().toString());
						// The hash is recorded only when the full text is sent, so an EQ reply
						// leaves the stored value unchanged.
						ontHashMap.put(senderName, ont.hashCode());
					}
				}
			}
		} else
			Log.e(TAG, "No debería entrar aquí");
	}
}
