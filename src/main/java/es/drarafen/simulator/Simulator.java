/*
 * Singleton that fills the object database with numObjs random objects around the user's location
 * and then moves them on a repeating Handler tick. Each tick nudges every object by a small random
 * step and heading, writes it to the database, schedules the next tick and sends
 * EVENT_OBJECTS_UPDATED, carrying the database contents, to listeners of that type. simObjects and
 * dbObjects are parallel lists sharing indices. stopRepeatingTask cancels the ticks and closes the
 * database, and startRepeatingTask reopens it and runs a tick.
 */
package es.drarafen.simulator;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import es.drarafen.SherlockApp;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.utils.Event;
import es.drarafen.utils.Listener;
import es.drarafen.utils.RandomNumberGenerator;
import es.drarafen.utils.databases.MovingObjectDB;
import es.drarafen.utils.databases.MovingObjectDBDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class Simulator {
	
	public static final String EVENT_OBJECTS_UPDATED = "EVENT_OBJECTS_UPDATED";
	/**
	 * Built when the class loads: a 1000 ms tick interval (postDelayed takes milliseconds), 10
	 * objects, and the location Agent_Alfred's object has at that moment.
	 */
	private static Simulator mInstance = new Simulator(1000, 10, SherlockApp.getAppContext(), Agent_Alfred.getInstance().getMyObject().getLocation());
	private String TAG = Simulator.class.getName();
	
    private Handler m_handler;
    private int mInterval;
    private int numObjs;
    private MovingObjectDBDAO dbObjectManager;
    
    private ArrayList<MovingObjectDB> dbObjects;
    private ArrayList<MovingObject> simObjects;
    private double minDistance = 0.1;
    private double maxDistance = 0.5;
    private double distMove = 0.05;
    private double maxRotation = 25.0; //In degrees
    
    private String[] objectsTypes = {"Taxi","Bus","Shuttle","Tuktuk","Researcher"};
    
    public static Simulator getInstance()
    {
        return mInstance;
    }

    /**
     * The database must be open before it is cleared and before generateScenario calls
     * createObject, and m_handler must exist before startRepeatingTask, because the tick posts
     * through it.
     */
    private Simulator(int interval, int numObjs, Context context, GPSCoordinate userLoc){
        mInterval = interval;
        this.numObjs = numObjs;
        dbObjectManager = new MovingObjectDBDAO(context);
        dbObjectManager.open();
        //remove previous objects
        dbObjectManager.deleteAllObjects();
        generateScenario(userLoc);
        m_handler = new Handler();
        startRepeatingTask();
    }
    
    private void generateScenario(GPSCoordinate userLoc){
    	simObjects = new ArrayList<MovingObject>();
    	dbObjects = new ArrayList<MovingObjectDB>();
    	for(int i = 0; i<numObjs; i++){
    		// nextFloat is in [0,1), so each object starts between 0.1 and 0.6 from the user, at a
    		// bearing in [0,360).
    		double distance = RandomNumberGenerator.getInstance().nextFloat()*maxDistance+minDistance;
    	    double brng = RandomNumberGenerator.getInstance().nextFloat()*360.0;
    		GPSCoordinate locAux = GPSCoordinate.getDestinationCoordinates(userLoc, brng, distance);	
    		// nextInt(length) picks an index from 0 to 4; appending the loop index, as in "Bus3",
    		// makes every name in one scenario distinct.
    		String typeAux = objectsTypes[RandomNumberGenerator.getInstance().nextInt(objectsTypes.length)];
    		String nameAux = typeAux+i;
    		MovingObject auxObj = new MovingObject(nameAux,nameAux,typeAux,locAux,"","",0.0,0.0,"");
    		simObjects.add(auxObj);
    		dbObjects.add(dbObjectManager.createObject(auxObj));
    	}
    }
    
    public List<MovingObject> getAllObjects(){
    	List<MovingObject> movingObjectList = new ArrayList<MovingObject>();
    	for (MovingObjectDB movObjDB: dbObjectManager.getAllObjects()){
    		movingObjectList.add(movObjDB.toMovingObject());
    	}
    	return movingObjectList;
    }

    Runnable m_statusChecker = new Runnable() {
        @Override 
        public void run() {
        	// The step is in [0, 0.05); the bearing starts in [0,25) and half the time becomes 360
        	// minus it, e.g. 10 becomes 350. Headings therefore stay within 25 degrees either side
        	// of bearing 0, not of the object's previous heading.
        	for(int i = 0; i<simObjects.size(); i++){
        		MovingObject objAux = simObjects.get(i);
        		double distance = RandomNumberGenerator.getInstance().nextFloat()*distMove;
        		double brng = RandomNumberGenerator.getInstance().nextFloat()*maxRotation;
        		if(RandomNumberGenerator.getInstance().nextFloat()>0.5)
        			brng = 360.0 - brng;
        		simObjects.get(i).setLocation(GPSCoordinate.getDestinationCoordinates(simObjects.get(i).getLocation(), brng, distance));
        		// Copies the new location into the dbObjects entry at the same index before the
        		// database update, so both lists stay in step.
        		dbObjects.get(i).setLocation(simObjects.get(i).getLocation());
        		dbObjectManager.updateObject(objAux, dbObjects.get(i));
        	}
        	// The next tick is posted before listeners are called, so it is already scheduled when
        	// informListeners runs.
        	m_handler.postDelayed(m_statusChecker, mInterval);
        	// Listeners receive objects rebuilt from the database rows, not the simObjects
        	// instances.
        	informListeners(new Event(EVENT_OBJECTS_UPDATED,"",getAllObjects(),null));	
        } 
    };

    public void startRepeatingTask() {
        // The first tick runs synchronously inside the constructor, so listeners added later only
        // see the following ticks. A map screen made after stopRepeatingTask (e.g. turned) starts
        // it again: the database is reopened and a single chain of ticks kept.
        dbObjectManager.open();
        m_handler.removeCallbacks(m_statusChecker);
        m_statusChecker.run(); 
    }

    public void stopRepeatingTask() {
        m_handler.removeCallbacks(m_statusChecker);
        dbObjectManager.close();
    }
    
    protected Map<String,Set<Listener>> mListenerMap = new HashMap<String,Set<Listener>>();
	
    /** Registers a listener
     * @param listento
     * @param listener
     */
    public void addListener(String listento, Listener listener){
		// The set for an event type is created on first registration; a HashSet ignores a listener
		// registered twice.
		Set<Listener> auxSet = mListenerMap.get(listento); 
		if (auxSet == null){
			auxSet = new HashSet<Listener>();
		}
		auxSet.add(listener);
		mListenerMap.put(listento, auxSet);
	}
	
	/** Removes a listener
	 * @param listento
	 * @param listener
	 */
	public void removeListener(String listento, Listener listener){
		// An unknown event type gives a null set, and the resulting NullPointerException is
		// caught, so removing is then a no-op; emptied sets stay in the map.
		try {
			Set<Listener> auxSet = mListenerMap.get(listento);
			auxSet.remove(listener);
			mListenerMap.put(listento, auxSet);
		} catch (NullPointerException e){
			//Nothing, there was no such listener
		}
	}
	
	/** Inform of an event to the listeners
	 * @param event to be informed
	 */
	private void informListeners(Event event){
		// Only listeners registered under this event's type are called, and events of a type with
		// none are only logged.
		if(mListenerMap.get(event.getEventType())==null)
			Log.d(TAG,"No listener subscribed to "+event.getEventType());
		else{
			for(Listener listener:mListenerMap.get(event.getEventType()))
				listener.actionPerformed(event);
		}
	}
}
