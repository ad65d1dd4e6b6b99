package es.drarafen.sherlock.agents;

import android.util.Log;

import es.drarafen.SherlockApp;
import es.drarafen.comms.wifi.WifiManager;
import es.drarafen.semantic.DLQueryEngine;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyID;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.util.SimpleShortFormProvider;

import uk.ac.manchester.cs.jfact.JFactFactory;

/**
 * Generic Sherlock agent from which the rest of agents should inherit
 */
public class Agent_Sherlock {
    protected final String name;
    protected final String TAG;
    protected OWLOntologyManager owlOntologyManager;
    protected Map<OWLOntologyID, DLQueryEngine> ontologyMap = new HashMap<>();

    public Agent_Sherlock(String partialName) {
        name = partialName + "_" + WifiManager.getInstance().getMac();
        TAG = name;
        // Initialize ontology manager (for all ontologies)
        owlOntologyManager = OWLManager.createOWLOntologyManager();
    }

    /**
     * Gets the name of this agent
     *
     * @return this agent name
     */
    public String getName () {
        return this.name;
    }

    /**
     * Gets the name shown to the user for this agent
     *
     * @return this agent name
     */
    public String getUserFriendlyName() {
        return this.name;
    }

    /**
     * Stops the agent's work (a generic agent has nothing to stop)
     */
    public void stop() {
    }

    /**
     * Starts the agent's work again after stop (a generic agent has nothing to restart)
     */
    public void restart() {
    }

    /**
     * @return whether the agent is working (a generic agent never is)
     */
    public boolean isActive() {
        return false;
    }

    public void main() {
    }

    public void retreat() {
    }

    /**
     * Loads an OWL ontology file and registers it for a later reasoner
     *
     * @param devicePath path name (std. device storage) of the ontology file (OWL)
     * @return ontology if loaded ok or null otherwise
     */
    protected OWLOntology loadOntology(String devicePath) {
        OWLOntology ontology;
        try {
            ontology = owlOntologyManager.loadOntologyFromOntologyDocument(new File(devicePath));
            ontologyMap.put(ontology.getOntologyID(), null);

        } catch (Exception ex) {
            Log.e(TAG, "Exception loading", ex);
            return null;
        }
        return ontology;
    }

    /**
     * Loads an OWL ontology file and registers it for a later reasoner
     *
     * @param rawID raw id (std. android resource number) for the ontology file (OWL)
     * @return ontology if loaded ok or null otherwise
     */
    protected OWLOntology loadOntology(Integer rawID) {
        OWLOntology ontology;
        try (InputStream in = SherlockApp.getAppContext().getResources().openRawResource(rawID)) {
            ontology = owlOntologyManager.loadOntologyFromOntologyDocument(in);
            ontologyMap.put(ontology.getOntologyID(), null);

        } catch (Exception ex) {
            Log.e(TAG, "Exception loading", ex);
            return null;
        }
        return ontology;
    }

    /**
     * Loads an OWL ontology file from an URL and registers it for a later reasoner
     *
     * @param devicePath URL (IRI) of the ontology file (OWL)
     * @return ontology if loaded ok or null otherwise
     */
    protected OWLOntology loadOntologyfromURL(String devicePath) {
        OWLOntology ontology;
        try {
            ontology = owlOntologyManager.loadOntology(IRI.create(devicePath));
            ontologyMap.put(ontology.getOntologyID(), null);

        } catch (Exception ex) {
            Log.e(TAG, "Exception loading", ex);
            return null;
        }
        return ontology;
    }

    /**
     * Loads a reasoner (jfact) with an already loaded ontology
     *
     * @param ontologyID identifier of the loaded ontology (OWL)
     * @return DLQueryEngine object to query the ontology
     */
    protected DLQueryEngine loadReasoner(OWLOntologyID ontologyID) {
        DLQueryEngine queryEngine;

        // Dispose old reasoner
        if (ontologyMap.get(ontologyID) != null)
            ontologyMap.get(ontologyID).getReasoner().dispose();

        // Get JFact reasoner for owl file
        OWLReasoner owlReasoner = new JFactFactory().createReasoner(owlOntologyManager.getOntology(ontologyID));
        queryEngine = new DLQueryEngine(owlReasoner, new SimpleShortFormProvider());

        ontologyMap.put(ontologyID, queryEngine);
        return queryEngine;
    }
}
