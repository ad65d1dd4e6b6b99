package es.drarafen.sherlock.agents;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import es.drarafen.SherlockApp;
import es.drarafen.comms.alljoyn.AllJoynManager;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.gps.LocationManager;
import es.drarafen.objects.MovingObject;
import es.drarafen.sherlock.agents.common.Parameter;
import es.drarafen.sherlock.agents.common.ParameterValue;
import es.drarafen.sherlock.agents.common.URM_Argument;
import es.drarafen.sherlock.agents.common.UserRequest;
import es.drarafen.utils.Event;
import es.drarafen.utils.ImageUtils;
import es.drarafen.utils.Listener;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton class that represents the Alfred agent.
 * This agent will interact with User Requests Manager (URM) agents
 * in order to provide the suggestions needed. Depending on the request
 * type, it'll create a different type of URM. For now it'll be always a GUIDED.
 *
 * Also, provide data about the user to the rest of friends in the coalition
 */
public class Agent_Alfred extends Agent_Sherlock implements Listener {
    private static Agent_Alfred mInstance = new Agent_Alfred();

    private Map<String, Agent_URM> urmMap = new HashMap<>();

    /* List of parameter values that have been set in at least one request.
     * Used for when a new request is presented for certain type of parameter.
     * Sort of cache
     */
    private Set<ParameterValue> mLastParameterValues = new HashSet<>();

    // My user data so everybody can get it
    private MovingObject userObject;

    /**
     * Private constructor to restrict the instantiation of the class
     */
    private Agent_Alfred() {
        super("Alfred");
        mInstance = this;

        userObject = new MovingObject(name,name,"User",
                new GPSCoordinate(0.0,0.0,0.0),null,null,null,null,null);
    }

    /**
     * Reference methods to get the single instance of the class
     *
     * @return the single instance of the Agent_Alfred class
     */
    public static Agent_Alfred getInstance() {
        return mInstance;
    }

    /**
     * Return the list of URM created on the system
     */
    public List<Agent_URM> getUrms() {
        Agent_URM[] urms = new Agent_URM[0];
        return Arrays.asList(urmMap.values().toArray(urms));
    }

    /**
     * Creates a URM agent for a guided user request with UI feedback messages
     *
     * @param listener listener for communication
     */
    public String createURM(Agent_URM.Agent_URMListener listener) {
        Agent_URM newUrm = new Agent_URM(UserRequest.GUIDED, listener);
        urmMap.put(newUrm.getName(), newUrm);
        return newUrm.getName();
    }

    /**
     * Pauses the execution of an already running URM
     *
     * @param agent Agent URM to be paused
     * @return Name of the agent that was paused
     */
    public String pauseURM(Agent_URM agent) {
        if (urmMap.containsKey(agent.getName())) {
            Agent_URM toPauseAgent = urmMap.get(agent.getName());
            toPauseAgent.stop();
            return toPauseAgent.getName();
        } else return null;
    }

    /**
     * Restarts the execution of an already running URM
     *
     * @param agent Agent URM to be resumed
     * @return Name of the agent that was resumed
     */
    public String restartURM(Agent_URM agent) {
        if (urmMap.containsKey(agent.getName())) {
            Agent_URM toRestartAgent = urmMap.get(agent.getName());
            toRestartAgent.restart();
            return toRestartAgent.getName();
        } else return null;
    }

    /**
     * Method to close a URM from a given URM agent. Returns the name of the closed agent
     *
     * @param agent Agent URM to be closed. Name of the closed agent in return
     */
    public String closeURM(Agent_URM agent) {
        return (agent != null) ? closeURM(agent.getName()) : null;
    }

    /**
     * Closes an agent from its name. Returns the name of the agent that was closed
     *
     * @param agentName Agent name to close
     * @return Name of the agent that was closed
     */
    public String closeURM(String agentName) {
        if (urmMap.containsKey(agentName)) {
            Agent_URM toCloseAgent = urmMap.remove(agentName);
            toCloseAgent.stop();
            return toCloseAgent.getName();
        } else return null;
    }

    /**
     * Sets the value of an argument in a URM Agent
     *
     * @param urmAgentName Name of the URM Agent to set the value
     * @param argument Argument to be set
     * @param value Value of the Argument
     * @return null if the argument can't be set
     *         the value if everything worked ok
     * @throws ClassCastException if the object cast doesn't succeed
     */
    public Object setURMArgument (String urmAgentName, URM_Argument argument, Object value) {
        Agent_URM urm = urmMap.get(urmAgentName);
        Object ret = urm.setArgument(argument, value);

        // If it is a parameter value than we'll store it for future use, in place of the older one
        if (argument.equals(URM_Argument.PARAMETER_VALUES)) {
            mLastParameterValues.removeAll((Set<ParameterValue>) value);
            mLastParameterValues.addAll((Set<ParameterValue>) value);
        }

        return ret;
    }

    /**
     * Gets the last ParameterValue used for a given parameter
     *
     * @param param Parameter object to find the last ParameterValue used
     * @return Last Parameter Value used or updated for the parameter
     */
    public Object getLastParameterValueUsed(Parameter param) {
        for (ParameterValue paramValue : mLastParameterValues) {
            if (paramValue.getOWLClassParameter().equals(param.getOWLClassParameter()))
                return paramValue.getValue();
        }
        return (param.getOWLClassParameter().getIRI().getFragment().equals("Range")) ? 3000.0 : null;
    }

    /**
     * Function to return information about the user
     * @return userObject that can be sent to friends
     */
    public MovingObject getMyObject() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext());

            userObject.setName(prefs.getString("pref_userName_key", "-error-"));
            userObject.setInfo(prefs.getString("pref_userEmail", "-error-"));
            userObject.setType(prefs.getString("pref_profile_key", "-error-"));
            userObject.setOntology(prefs.getString("pref_knowledgeArea_key", "-error-"));
            userObject.setAvatar(ImageUtils.profilePicToSerializedString(SherlockApp.getAppContext(), 50, 50));
            userObject.setID(name);

            // Location is only updated when one is available
            Location currentLoc = LocationManager.getInstance().getLocation();
            if (currentLoc != null) {
                userObject.setLocation(new GPSCoordinate(currentLoc));
            }

            return userObject;
        }
        catch (NullPointerException ex) {
            Log.e(TAG, "NullPointerException in #getMyObject", ex);
        }
        return null;
    }

    @Override
    public void actionPerformed(Event e) {

        // AllJoyn has received a message
        if (e.getEventType().equals("EVENT_STRING_RECEIVED")) {
            // Check the content: "I need your status" or similar message is needed
            if (e.getObject().toString().equals("STATUS_ASK")) {
                AllJoynManager.getInstance().sendObject(getMyObject(),
                        e.getSender().toString());
            }
        }
    }

    /**
     * Kills my existence
     * (App finished by the user)
     */
    public void suicide() {
        Log.d(TAG, "Time to kill myself");
        Log.d(TAG, "Closing URM agents");

        // Closing URM agents
        Collection<Agent_URM> urms = urmMap.values();
        if (urms != null) {
            for(Agent_URM urm : urms) {
                urm.stop();
            }
        }
        Log.d(TAG, "Killing myself");
        mInstance = null;
    }
}
