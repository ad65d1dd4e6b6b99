/*
 * Turns a guided user request into a running search agent that marks matching objects on the map.
 * Callers feed setArgument step by step: a click yields services from the ontology agent, a
 * service name yields its non-coordinate parameters, and the parameter values launch the request.
 * Launching ranks services and providers into best, good and other tiers, subscribes this agent to
 * object, array, knowledge and simulator events, and starts a web service task and a status task.
 * Each incoming object is matched against the provider tiers and sent to the map with an icon, and
 * stop removes listeners, tasks and markers.
 */
package es.drarafen.sherlock.agents;

import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import es.drarafen.SherlockApp;
import es.drarafen.activities.InitActivity;
import es.drarafen.activities.MapActivity;
import es.drarafen.comms.alljoyn.AllJoynManager;
import es.drarafen.gps.LocationManager;
import es.drarafen.objects.MovingObject;
import es.drarafen.semantic.Entidad;
import es.drarafen.sherlock.agents.common.Parameter;
import es.drarafen.sherlock.agents.common.ParameterValue;
import es.drarafen.sherlock.agents.common.URM_Argument;
import es.drarafen.sherlock.agents.common.UserClick;
import es.drarafen.sherlock.agents.common.UserRequest;
import es.drarafen.sherlock.task.Task_askStatus;
import es.drarafen.sherlock.task.Task_getWebServiceObjects;
import es.drarafen.simulator.Simulator;
import es.drarafen.utils.Event;
import es.drarafen.utils.ImageUtils;
import es.drarafen.utils.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.semanticweb.owlapi.model.IRI;

public class Agent_URM extends Agent_Sherlock implements Listener {
    /**
     * Icons
     */
    public static final String ICON_NONE = "none";
    /**
     * Icon keys sent to the map with each marker; best, good and other follow the three provider
     * tiers, and none marks a provider in allProviders that is in no tier.
     */
    public static final String ICON_GOOD = "good";
    public static final String ICON_BEST = "best";
    public static final String ICON_OTHER = "other";
    /**
     * Listener
     */
    private Agent_URMListener mListener;
    /**
     * Task: Web Service
     */
    private Task_getWebServiceObjects mTaskWebService;
    /**
     * Task: Smartlet Status
     */
    private Task_askStatus mTaskStatus;
    /**
     * Attributes
     */
    private Boolean mActive = false;
    /**
     * Fixed at construction; only GUIDED requests are handled, so any other type makes setArgument
     * and launch return false.
     */
    private final UserRequest mType;
    /**
     * Holds what setArgument received, keyed by argument kind; SERVICE_NAME and PARAMETER_VALUES
     * must be present before launch, since fillSets and the event handlers read them back.
     */
    private Map<URM_Argument, Object> mArguments;
    /**
     * Providers
     */
    private Set<String> allProviders = new HashSet<String>();
    /**
     * Provider tiers are disjoint: fillSets removes from each lower tier whatever a higher tier
     * holds.
     */
    private Set<String> bestProviders = new HashSet<String>();
    private Set<String> goodProviders = new HashSet<String>();
    private Set<String> mehProviders = new HashSet<String>();
    /**
     * Services
     */
    private Set<String> bestServices = new HashSet<String>();
    private Set<String> goodServices = new HashSet<String>();
    private Set<String> mehServices = new HashSet<String>();
    private Set<String> allServices = new HashSet<String>();
    /**
     * Filled in launch from the instances of allServices and their related individuals and
     * classes; only a non-empty set makes startTasks run the web service task.
     */
    private Set<String> webServiceProviderInstances = new HashSet<String>();
    /**
     * Number of each type of results
     */
    private int mWebServicesResults = 0;
    /**
     * Latest count per source, overwritten rather than added to on each event, so the logged total
     * reflects the last batch from each source.
     */
    private int mServiceResults = 0;
    private int mSimulatorResults = 0;

    /**
     * Called each time launch or restart runs, with this agent's name and the requested service
     * IRI.
     */
    public interface Agent_URMListener {
        public void onAgentLaunched(String name, String serviceIri);
    }

    public Agent_URM(UserRequest type) {
        // Markers on the map are grouped under this name, which stop and every sendMarkers call
        // pass to MapActivity.
        super("URM_" + System.currentTimeMillis());

        mType = type;
        mArguments = new HashMap<URM_Argument, Object>();

        main();
    }

    /**
     * Same as the one-argument constructor, but the listener is set before main runs.
     */
    public Agent_URM(UserRequest type, Agent_URMListener listener) {
        super("URM_" + System.currentTimeMillis());

        mType = type;
        mArguments = new HashMap<URM_Argument, Object>();
        mListener = listener;

        main();
    }

    /**
     * Sets mListener
     *
     * @param listener Agent_URMListener
     */
    public void setListener(Agent_URMListener listener) {
        mListener = listener;
    }

    /**
     * Sets mListener to null
     */
    public void unRegisterListener() {
        mListener = null;
    }

    /**
     * @return Set<ParameterValue> of mArguments
     */
    @SuppressWarnings("unchecked")
    public Set<ParameterValue> getParameterValues() {
        // Null until setArgument receives PARAMETER_VALUES; the unchecked cast assumes that stored
        // value is a Set of ParameterValue.
        return (mArguments != null) ? (Set<ParameterValue>) mArguments.get(URM_Argument.PARAMETER_VALUES) : null;
    }

    public String getServiceIRI() {
        return (mArguments != null) ? (String) mArguments.get(URM_Argument.SERVICE_NAME) : null;
    }

    /**
     * Returns what the next step of a guided request needs: a set of Entidad for either click
     * kind, a set of Parameter for a service name, or the launch result for parameter values.
     * Other argument kinds are stored and return false; for a non-guided type nothing is stored
     * and false is returned.
     */
    public Object setArgument(URM_Argument argument, Object value) {
        Object o;

        switch (mType) {
            case GUIDED: { // User request guided by the knowledge
                switch (argument) {
                    case USER_CLICK: {
                        // Each argument is stored first so later steps and the event handlers can
                        // read it back from mArguments.
                        mArguments.put(argument, value);

                        // Show concrete functionality
                        Set<Entidad> retSet = Agent_OM.getInstance().getServicesFromType(((UserClick) value).getType());
                        // o refers to retSet, which is narrowed below, so the caller gets only
                        // services of the clicked type that the profile also offers; e.g. type
                        // services {A,B,C} and profile services {B,C,D} give {B,C}.
                        o = retSet;

                        //If I have a profile, I need to select concrete functions, so I display all and then I check with the profile.
                        String profile = PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext()).getString("pref_profile_key", null);
                        // The profile key comes from the default shared preferences and is null
                        // when pref_profile_key was never set.
                        Set<Entidad> retSetProfile = Agent_OM.getInstance().getServicesFromProfile(profile);
                        retSet.retainAll(retSetProfile);

                        break;
                    }//UserClick

                    case MYUSER_CLICK: {
                        mArguments.put(argument, value);

                        // Display a fixed subset of the profile's services
                        String profile = PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext()).getString("pref_profile_key", null);
                        Set<Entidad> retSetProfile = Agent_OM.getInstance().getServicesFromProfile(profile);
                        Set<Entidad> hardcodedSetToReturn = new HashSet<Entidad>();

                        // Keeps only profile services whose IRI fragment matches one of three
                        // names, ignoring case; the stored click value plays no part in this
                        // result.
                        for (Entidad s : retSetProfile) {
                            if (s.getFragment().equalsIgnoreCase("TransportService") || s.getFragment().equalsIgnoreCase("TouristInformationService") || s.getFragment().equalsIgnoreCase("ResearcherService")) {
                                hardcodedSetToReturn.add(s);
                            }
                        }

                        o = hardcodedSetToReturn;
                        break;
                    }//MyUserClick

                    case SERVICE_NAME: {
                        mArguments.put(argument, value);

                        // Show parameters that are not coordinates
                        Set<Parameter> set = Agent_OM.getInstance().getParametersFromService((String) value);
                        // Parameters are compared by the IRI fragment of their class, so any
                        // Coordinates parameter is dropped; e.g. {Coordinates, Range} yields
                        // {Range}. The location is supplied instead by startTasks, from the click
                        // or the device.
                        Set<Parameter> allOtherParams = new HashSet<Parameter>();

                        for (Parameter p : set) {
                            if (!p.getOWLClassParameter().getIRI().getFragment().equals("Coordinates")) {
                                allOtherParams.add(p);
                            }
                        }

                        o = allOtherParams;

                        break;
                    }//ServiceName

                    case PARAMETER_VALUES: {
                        // Storing before launch matters, because launch, fillSets and startTasks
                        // all read these values back from mArguments.
                        mArguments.put(argument, value);

                        // Launch request
                        o = launch();

                        break;
                    }//ParameterValues

                    default: {
                        mArguments.put(argument, value);
                        o = false;
                    }//Default
                }//Switch URM_Argument

                break;
            }//Guided

            default: {
                o = false;
                break;
            }//Default
        }//Switch UserRequest

        return o;
    }//setArgument

    /**
     * Run the elements in order for this user request
     *
     * @return whether the user request was correctly run and it is now active
     */
    private Boolean launch() {
        // Notify the interface that we've launched our agent
        if (mListener != null) {
            // The listener is told first, with the service IRI as given to setArgument rather than
            // the fragment fillSets uses.
            mListener.onAgentLaunched(name, (String) mArguments.get(URM_Argument.SERVICE_NAME));
        }

        Boolean ok;

        switch (mType) {
            case GUIDED: { // User request guided by the knowledge
                // An edited request is launched again while running: its old tasks stop first
                if (mActive) stop();
                // Fill sets to know where to ask
                fillSets();

                // Get all instances for this URM (including related individuals and individuals of related classes)
                Set<String> allInstances = Agent_OM.getInstance().getInstances(allServices);
                // Related individuals are looked up from the service instances alone, before the
                // instances of related classes are added on the next line.
                allInstances.addAll(Agent_OM.getInstance().getRelatedIndividuals(allInstances));
                allInstances.addAll(Agent_OM.getInstance().getInstances(Agent_OM.getInstance().getRelatedClasses(allServices)));

                // Get all web service providers
                for (String i : allInstances) {
                    // Accumulates across launches: nothing clears webServiceProviderInstances, so
                    // a relaunch keeps the providers found before.
                    this.webServiceProviderInstances.addAll(Agent_OM.getInstance().getWebServiceProviders(i));
                }

                // Add listeners
                AllJoynManager.getInstance().addListener("EVENT_OBJECT_RECEIVED", this);
                // These four subscriptions route events to actionPerformed; stop removes the same
                // four and restart adds them again.
                AllJoynManager.getInstance().addListener("EVENT_ARRAY_RECEIVED", this);
                Agent_OM.getInstance().addListener("EVENT_NEW_KNOWLEDGE", this);
                Simulator.getInstance().addListener("EVENT_OBJECTS_UPDATED", this);

                // Start Tasks
                startTasks();

                // It's active!!
                ok = true;
                // startTasks has already set mActive; assigning ok here keeps the two in step for
                // the return value.
                mActive = ok;

                break;
            }//Guided

            default: {
                // Nothing else
                ok = false;

                break;
            }//Default
        }//Switch mType

        return ok;
    }//launch

    /**
     * Start Tasks
     */
    private void startTasks() {
        // We're being active!
        mActive = true;

        // Starting web service task
        if (!webServiceProviderInstances.isEmpty()) {
            // A web service task runs only when launch found web service providers; the status
            // task below always starts.
            UserClick userClick = (UserClick) mArguments.get(URM_Argument.USER_CLICK);

            //Get the range parameter, in any case
            Double range = 0.0;

            // The last parameter whose class fragment is Range wins, and with none range stays
            // 0.0; e.g. values holding Range=500.0 give 500.0. getParameterValues must be non-null
            // here.
            for (ParameterValue paramValue : getParameterValues()) {
                if (paramValue.getOWLClassParameter().getIRI().getFragment().equals("Range")) {
                    range = (Double) paramValue.getValue();
                }
            }
            // Falls back to the MYUSER_CLICK value when no USER_CLICK was stored.
            mTaskWebService = new Task_getWebServiceObjects(this, webServiceProviderInstances, (userClick != null) ? userClick : (UserClick) mArguments.get(URM_Argument.MYUSER_CLICK), range);
            // Searches around the clicked point when there is a USER_CLICK, otherwise around the
            // device location from LocationManager.
            mTaskWebService.executeOnExecutor(InitActivity.getInstance().exec, (userClick != null) ? userClick.getGPSCoordinate().toLocation() : LocationManager.getInstance().getLocation());
        }

        // Starting status task
        mTaskStatus = new Task_askStatus(this);
        // Both tasks run on the shared executor held by InitActivity and receive this agent.
        mTaskStatus.executeOnExecutor(InitActivity.getInstance().exec);
    }//startTasks

    /**
     * Fills the sets that determine where to ask in order to fulfill the request of this agent
     */
    @SuppressWarnings("unchecked")
    private void fillSets() {
        // Get search parameters
        Set<ParameterValue> parameterValues = (Set<ParameterValue>) mArguments.get(URM_Argument.PARAMETER_VALUES);
        // Only the IRI fragment is used, both for the ontology queries and as the fallback service
        // below.
        String serviceIri = IRI.create((String) mArguments.get(URM_Argument.SERVICE_NAME)).getFragment();

        // Services
        bestServices = Agent_OM.getInstance().getServicesFromParameterValues(serviceIri, parameterValues, "BEST");
        goodServices = Agent_OM.getInstance().getServicesFromParameterValues(serviceIri, parameterValues, "GOOD");
        // Each tier drops what a higher tier holds; e.g. BEST {A}, GOOD {A,B}, MEH {A,B,C} give
        // good {B} and meh {C}, with A counted only as best.
        goodServices.removeAll(bestServices);
        mehServices = Agent_OM.getInstance().getServicesFromParameterValues(serviceIri, parameterValues, "MEH");
        mehServices.removeAll(bestServices);
        mehServices.removeAll(goodServices);

        // allServices is only ever added to, never cleared, so each call, including the one on
        // EVENT_NEW_KNOWLEDGE, keeps services found earlier.
        allServices.addAll(bestServices);
        allServices.addAll(goodServices);
        allServices.addAll(mehServices);

        // After this check allServices always holds at least one entry, the bare service fragment
        // when the criteria matched nothing.
        if (allServices.isEmpty()) {
            // Add requested service even if there are not services associated with the criteria typed
            allServices.add(serviceIri);
        }

        // Providers
        bestProviders = Agent_OM.getInstance().getProvidersFromServices(bestServices);
        goodProviders = Agent_OM.getInstance().getProvidersFromServices(goodServices);
        goodProviders.removeAll(bestProviders);
        mehProviders = Agent_OM.getInstance().getProvidersFromServices(mehServices);
        mehProviders.removeAll(bestProviders);
        mehProviders.removeAll(goodProviders);

        // allProviders comes from allServices rather than from the tiers, so it can hold providers
        // in no tier, such as those of the fallback service; the handlers draw these with
        // ICON_NONE.
        allProviders = Agent_OM.getInstance().getProvidersFromServices(allServices);

        Log.i(name, "Services I'm looking for: " + allServices);
        Log.i(name, "Providers I'm looking for: " + allProviders);
        Log.i(name, "I think the best providers are: " + bestProviders);
        Log.i(name, "I think good providers are: " + goodProviders);
        Log.i(name, "I think alternative providers might be: " + mehProviders);

        // Shows the same service and provider lists to the user as a short toast.
        SherlockApp.toast("I'm looking for " + allServices + allProviders, Toast.LENGTH_SHORT);
    }//fillSets

    @Override
    public String getUserFriendlyName() {
        // Returns the full service IRI string as stored, or null before SERVICE_NAME is set.
        return (String) mArguments.get(URM_Argument.SERVICE_NAME);
    }

    @Override
    public void stop() {
        // Remove listeners
        AllJoynManager.getInstance().removeListener("EVENT_OBJECT_RECEIVED", this);
        AllJoynManager.getInstance().removeListener("EVENT_ARRAY_RECEIVED", this);
        Agent_OM.getInstance().removeListener("EVENT_NEW_KNOWLEDGE", this);
        Simulator.getInstance().removeListener("EVENT_OBJECTS_UPDATED", this);

        // End Tasks
        if (mTaskStatus != null) {
            // Each task is ended through its own stop and then cancelled with interruption
            // allowed; a task that never started is null and skipped.
            mTaskStatus.stop();
            mTaskStatus.cancel(true);
        }
        if (mTaskWebService != null) {
            mTaskWebService.stop();
            mTaskWebService.cancel(true);
        }

        // Delete markers
        MapActivity.instance.deleteMarkers(this.name);

        // Finally, this user request is no longer active
        mActive = false;
    }

    @Override
    public void restart() {
        // Notify the interface that we've launched our agent
        if (mListener != null) {
            mListener.onAgentLaunched(name, (String) mArguments.get(URM_Argument.SERVICE_NAME));
        }

        // Restart reuses the sets from the last fillSets call and the stored arguments, adds again
        // the listeners that launch added and stop removed, and starts new tasks. An agent never
        // launched (as the one a SendMail tap leaves) has no parameters and gets no listeners.
        if (getParameterValues() != null) {
            AllJoynManager.getInstance().addListener("EVENT_OBJECT_RECEIVED", this);
            AllJoynManager.getInstance().addListener("EVENT_ARRAY_RECEIVED", this);
            Agent_OM.getInstance().addListener("EVENT_NEW_KNOWLEDGE", this);
            Simulator.getInstance().addListener("EVENT_OBJECTS_UPDATED", this);
        }
        // startTasks sets mActive back to true, so isActive reports the restarted agent as
        // running.
        startTasks();
    }

    @Override
    public boolean isActive() {
        // Unboxes mActive, which starts as false and is only ever assigned true or false.
        return mActive;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void actionPerformed(Event e) {
        String event = e.getEventType();

        // Only payloads whose text before the first ';--;' separator is MovingObject, ignoring
        // case, are handled here; other single objects fall through to the count log.
        if (event.equals("EVENT_OBJECT_RECEIVED") && ((String) e.getObject()).split(";--;")[0].equalsIgnoreCase("MovingObject")) {
            // Parse MovingObject
            MovingObject mo;
            List<MovingObject> movingList = new ArrayList<MovingObject>();
            try {
                // A parse failure returns at once, skipping the results log below.
                mo = new MovingObject((String) e.getObject());
                movingList.add(mo);
            } catch (Exception e1) {
                Log.e(TAG, "Exception", e1);
                return;
            }

            for (MovingObject o : movingList) {
                // Processing information of interest
                if (allProviders.contains(o.getType())) {
                    // Researchers are only shown if they match the requested knowledge area
                    if (o.getType().equalsIgnoreCase("researcher")) {
                        // A researcher must be in allProviders and is drawn with ICON_BEST only
                        // when the first knowledgearea parameter's value appears in its ontology;
                        // with no such parameter it is not drawn.
                        for (ParameterValue p : (Set<ParameterValue>) mArguments.get(URM_Argument.PARAMETER_VALUES)) {
                            if (p.getName().equalsIgnoreCase("knowledgearea")) {
                                if (o.getOntology().contains((String) p.getValue())) {
                                    // Send to draw
                                    MapActivity.instance.sendMarkers(o, ICON_BEST, this.name);
                                    // The avatar is saved as a bitmap under the object ID only for
                                    // researchers that were drawn.
                                    ImageUtils.saveContactSerializedPicToBitmap(SherlockApp.getAppContext(), o.getAvatar(), o.getID());
                                }

                                break;
                            }
                        }
                    } else if (bestProviders.contains(o.getType())) {
                        MapActivity.instance.sendMarkers(o, ICON_BEST, this.name);
                    } else if (goodProviders.contains(o.getType())) {
                        MapActivity.instance.sendMarkers(o, ICON_GOOD, this.name);
                    } else if (mehProviders.contains(o.getType())) {
                        MapActivity.instance.sendMarkers(o, ICON_OTHER, this.name);
                    } else {
                        MapActivity.instance.sendMarkers(o, ICON_NONE, this.name);
                    }
                }
            }
            // Counts one result even when the object was filtered out above.
            this.mServiceResults = 1;

        } else if (event.equals("EVENT_ARRAY_RECEIVED")) {
            String[] movingString = (String[]) e.getObject();

            if (movingString != null) {
                // A null array counts as zero and the parse loop below then does nothing.
                this.mServiceResults = movingString.length;
            } else {
                this.mServiceResults = 0;
            }

            MovingObject o;
            List<MovingObject> movingList = new ArrayList<MovingObject>();
            // If any element fails to parse, the method returns before drawing, so the whole batch
            // is dropped although mServiceResults already counts it.
            for (int i = 0; movingString != null && i < movingString.length; i++) {
                try {
                    o = new MovingObject(movingString[i]);
                    movingList.add(o);
                } catch (Exception e1) {
                    Log.e(TAG, "Exception", e1);
                    return;
                }
            }
            for (MovingObject o1 : movingList) {
                // Unlike the single-object case, researchers here skip the allProviders check, and
                // only the knowledgearea match decides.
                if (o1.getType().equalsIgnoreCase("researcher")) {
                    for (ParameterValue p : (Set<ParameterValue>) mArguments.get(URM_Argument.PARAMETER_VALUES)) {
                        if (p.getName().equalsIgnoreCase("knowledgearea")) {
                            if (o1.getOntology().contains((String) p.getValue())) {
                                // Send to draw
                                MapActivity.instance.sendMarkers(o1, ICON_BEST, this.name);
                            }

                            break;
                        }
                    }
                } else {
                    if (allProviders.contains(o1.getType())) {
                        if (bestProviders.contains(o1.getType())) {
                            MapActivity.instance.sendMarkers(o1, ICON_BEST, this.name);
                        } else if (goodProviders.contains(o1.getType())) {
                            MapActivity.instance.sendMarkers(o1, ICON_GOOD, this.name);
                        } else if (mehProviders.contains(o1.getType())) {
                            MapActivity.instance.sendMarkers(o1, ICON_OTHER, this.name);
                        } else {
                            MapActivity.instance.sendMarkers(o1, ICON_NONE, this.name);
                        }
                    }
                }
            }
        } else if (event.equals("EVENT_WEB_SERVICE_RESULT")) {
            // Only NEW carries objects; END needs no action.
            if (e.getCommand().equals("NEW")) {

                MovingObject[] movingString = (MovingObject[]) e.getObject();

                if (movingString != null) {
                    this.mWebServicesResults = movingString.length;
                } else {
                    this.mWebServicesResults = 0;
                    // An empty array lets the loop and deleteOldMarkers run unchanged when the
                    // task sends null.
                    movingString = new MovingObject[0];
                }

                // Draw the objects published by the web service task
                for (final MovingObject o : movingString) {

                    // Unlike the other sources, objects outside allProviders are still drawn here,
                    // with ICON_NONE.
                    if (allProviders.contains(o.getType())) {

                        if (bestProviders.contains(o.getType())) {
                            MapActivity.instance.sendMarkers(o, ICON_BEST, this.name);
                        } else if (goodProviders.contains(o.getType())) {
                            MapActivity.instance.sendMarkers(o, ICON_GOOD, this.name);
                        } else if (mehProviders.contains(o.getType())) {
                            MapActivity.instance.sendMarkers(o, ICON_OTHER, this.name);
                        } else {
                            MapActivity.instance.sendMarkers(o, ICON_NONE, this.name);
                        }
                    }
                    else {
                        // Send (probably irrelevant) object marker to be drawn
                        MapActivity.instance.sendMarkers(o, ICON_NONE, this.name);
                    }
                }

                // Delete markers from a previous request
                MapActivity.instance.deleteOldMarkers(this.name);

            } else if (e.getCommand().equals("END")) {
                // Nothing
            }
        } else if (event.equals("EVENT_NEW_KNOWLEDGE")) {
            // Update sets
            fillSets();
        } else if (event.equals("EVENT_OBJECTS_UPDATED")) {
            // Simulator objects are ignored unless pref_simulator_key is on, and mSimulatorResults
            // then keeps its last value.
            if (PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext()).getBoolean("pref_simulator_key", false)) {
                List<MovingObject> movingList = (List<MovingObject>) e.getObject();
                this.mSimulatorResults = movingList.size();

                for (MovingObject o : movingList) {
                    // Same ranking as the array case: researchers by knowledge area, others by
                    // provider tier.
                    if (o.getType().equalsIgnoreCase("researcher")) {
                        for (ParameterValue p : (Set<ParameterValue>) mArguments.get(URM_Argument.PARAMETER_VALUES)) {
                            if (p.getName().equalsIgnoreCase("knowledgearea")) {
                                if (o.getOntology().contains((String) p.getValue())) {
                                    // Send to draw
                                    MapActivity.instance.sendMarkers(o, ICON_BEST, this.name);
                                }

                                break;
                            }
                        }
                    } else {
                        if (allProviders.contains(o.getType())) {
                            if (bestProviders.contains(o.getType())) {
                                MapActivity.instance.sendMarkers(o, ICON_BEST, this.name);
                            } else if (goodProviders.contains(o.getType())) {
                                MapActivity.instance.sendMarkers(o, ICON_GOOD, this.name);
                            } else if (mehProviders.contains(o.getType())) {
                                MapActivity.instance.sendMarkers(o, ICON_OTHER, this.name);
                            } else {
                                MapActivity.instance.sendMarkers(o, ICON_NONE, this.name);
                            }
                        }
                    }
                }
            }
        }

        // For debugging purposes, show number of results
        int totalResults = mServiceResults + mWebServicesResults + mSimulatorResults;

        // Sums the last count from each source; e.g. one socket object, three web service objects
        // and no simulator objects log 4(1 + 3 + 0).
        Log.d(TAG, "Total results: " + totalResults + "(" + mServiceResults + " + " + mWebServicesResults + " + " + mSimulatorResults + ")");
    }//actionPerformed
}//Agent_URM
