package es.drarafen.comms.alljoyn;

import android.util.Log;

import es.drarafen.comms.wifi.WifiManager;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.sherlock.agents.Agent_OM;
import es.drarafen.utils.Event;
import es.drarafen.utils.Listener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.Status;

/**
 * Singleton that joins the AllJoyn bus: it advertises this device, joins the session of every
 * device that advertises the same service and keeps a Connection to each. Strings, arrays and
 * Serializable objects are sent through the peers' SomeInterface; what peers call on ours is
 * delivered to the listeners as events, on the bus thread that delivers the call.
 */
public class AllJoynManager {
	private static final String TAG = AllJoynManager.class.getName();

	public static final String EVENT_STRING_RECEIVED = "EVENT_STRING_RECEIVED";
	public static final String EVENT_OBJECT_RECEIVED = "EVENT_OBJECT_RECEIVED";
	public static final String EVENT_ARRAY_RECEIVED = "EVENT_ARRAY_RECEIVED";
	public static final String EVENT_NEW_PEER_CONNECTED = "EVENT_NEW_PEER_CONNECTED";

	/** Prefix of the names advertised by every device running the app */
	public static final String SERVICE_NAME = "es.drarafen.sherlock";
	/** Path of the SomeInterface bus object */
	public static final String OBJECT_PATH = "/SomeService";
	/** Session port peers join */
	public static final short CONTACT_PORT = 42;

	private static AllJoynManager mInstance = new AllJoynManager();

	private BusAttachment mBus;
	/** Name this device advertises and sends as source */
	private String mMyName;
	private final SomeService mSomeService = new SomeService();
	/** Connection to each peer, by its advertised name */
	private final Map<String, Connection> mConnections = new ConcurrentHashMap<String, Connection>();
	private final Map<String, Set<Listener>> mListenerMap = new ConcurrentHashMap<String, Set<Listener>>();

	private AllJoynManager() {
	}

	public static AllJoynManager getInstance() {
		return mInstance;
	}

	/**
	 * Our bus object: calls of the peers become events
	 */
	private class SomeService implements SomeInterface, BusObject {
		@Override
		public Integer send_object(String source, String object) {
			Log.d(TAG, "Object received from " + source);
			informListeners(new Event(EVENT_OBJECT_RECEIVED, object.split(Serializable.SEPARATOR)[0], object, source));
			return 0;
		}

		@Override
		public Integer send_string(String source, String text) {
			Log.d(TAG, "String received from " + source + ": " + text);
			informListeners(new Event(EVENT_STRING_RECEIVED, text, text, source));
			return 0;
		}

		@Override
		public Integer send_array(String source, String[] order) {
			Log.d(TAG, "Array received from " + source);
			informListeners(new Event(EVENT_ARRAY_RECEIVED, "", order, source));
			return 0;
		}
	}

	/**
	 * Connects to the bus once and registers our bus object and the agents that answer peers
	 */
	public void connectToBus() {
		if (mBus != null)
			return;
		mMyName = SERVICE_NAME + ".D" + WifiManager.getInstance().getMac();
		mBus = new BusAttachment("Sherlock", BusAttachment.RemoteMessage.Receive);
		mBus.registerBusListener(new BusListener() {
			@Override
			public void foundAdvertisedName(String name, short transport, String namePrefix) {
				joinPeer(name);
			}
		});
		Status status = mBus.registerBusObject(mSomeService, OBJECT_PATH);
		if (status == Status.OK)
			status = mBus.connect();
		Log.i(TAG, "Connecting to the bus as " + mMyName + ": " + status);

		addListener(EVENT_STRING_RECEIVED, Agent_Alfred.getInstance());
		addListener(EVENT_STRING_RECEIVED, Agent_OM.getInstance());
		addListener(EVENT_OBJECT_RECEIVED, Agent_OM.getInstance());
		addListener(EVENT_NEW_PEER_CONNECTED, Agent_OM.getInstance());
	}

	/**
	 * Looks for the devices advertising the service; each one found is joined
	 */
	public void findAdvertises() {
		Log.i(TAG, "Looking for " + SERVICE_NAME + ": " + mBus.findAdvertisedName(SERVICE_NAME));
	}

	/**
	 * Takes our name, opens the session port and advertises the name
	 */
	public void publishService() {
		Mutable.ShortValue contactPort = new Mutable.ShortValue(CONTACT_PORT);
		SessionOpts opts = new SessionOpts(SessionOpts.TRAFFIC_MESSAGES, false, SessionOpts.PROXIMITY_ANY, SessionOpts.TRANSPORT_ANY);
		Status status = mBus.bindSessionPort(contactPort, opts, new SessionPortListener() {
			@Override
			public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts sessionOpts) {
				return sessionPort == CONTACT_PORT;
			}

			@Override
			public void sessionJoined(short sessionPort, int id, String joiner) {
				Log.i(TAG, joiner + " joined our session " + id);
			}
		});
		if (status == Status.OK)
			status = mBus.requestName(mMyName, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE);
		if (status == Status.OK)
			status = mBus.advertiseName(mMyName, SessionOpts.TRANSPORT_ANY);
		Log.i(TAG, "Publishing " + mMyName + ": " + status);
	}

	/**
	 * Joins the session of a device found, unless it is us or already joined
	 */
	private void joinPeer(String name) {
		if (name.equals(mMyName) || mConnections.containsKey(name))
			return;
		Mutable.IntegerValue sessionId = new Mutable.IntegerValue();
		SessionOpts opts = new SessionOpts(SessionOpts.TRAFFIC_MESSAGES, false, SessionOpts.PROXIMITY_ANY, SessionOpts.TRANSPORT_ANY);
		Status status = mBus.joinSession(name, CONTACT_PORT, sessionId, opts, new SessionListener() {
			@Override
			public void sessionLost(int id, int reason) {
				for (Connection connection : mConnections.values())
					if (connection.getSessionId().value == id)
						mConnections.remove(connection.getHostName());
				Log.i(TAG, "Session " + id + " lost");
			}
		});
		if (status != Status.OK) {
			Log.e(TAG, "Cannot join " + name + ": " + status);
			return;
		}
		SomeInterface itsInterface = mBus.getProxyBusObject(name, OBJECT_PATH, sessionId.value,
				new Class<?>[] { SomeInterface.class }).getInterface(SomeInterface.class);
		mConnections.put(name, new Connection(name, sessionId, itsInterface));
		Log.i(TAG, "Joined " + name + " in session " + sessionId.value);
		informListeners(new Event(EVENT_NEW_PEER_CONNECTED, "", name, name));
	}

	/**
	 * Leaves the sessions and the bus
	 */
	public void disconnectFromBus() {
		if (mBus == null)
			return;
		for (Connection connection : mConnections.values())
			mBus.leaveSession(connection.getSessionId().value);
		mConnections.clear();
		mBus.cancelAdvertiseName(mMyName, SessionOpts.TRANSPORT_ANY);
		mBus.unregisterBusObject(mSomeService);
		mBus.disconnect();
		mBus = null;
	}

	/**
	 * Sends the object to every connected peer
	 */
	public void broadcastObject(Object obj) {
		for (Connection connection : mConnections.values())
			send(obj, connection);
	}

	/**
	 * Sends the object to one peer
	 * @param peer name of the peer, as the events give it as sender
	 */
	public void sendObject(Object obj, String peer) {
		Connection connection = mConnections.get(peer);
		if (connection == null)
			Log.e(TAG, "No connection to " + peer);
		else
			send(obj, connection);
	}

	/**
	 * A String goes as text, a String[] as array and a Serializable as its serialized text
	 */
	private void send(Object obj, Connection connection) {
		try {
			if (obj instanceof String)
				connection.getSomeInterface().send_string(mMyName, (String) obj);
			else if (obj instanceof String[])
				connection.getSomeInterface().send_array(mMyName, (String[]) obj);
			else if (obj instanceof Serializable)
				connection.getSomeInterface().send_object(mMyName, ((Serializable) obj).serialize());
			else
				Log.e(TAG, "Cannot send " + obj);
		} catch (BusException e) {
			Log.e(TAG, "Sending to " + connection.getHostName() + " failed", e);
		}
	}

	/** Registers a listener
	 * @param listento event type
	 * @param listener
	 */
	public void addListener(String listento, Listener listener) {
		Set<Listener> auxSet = mListenerMap.get(listento);
		if (auxSet == null) {
			auxSet = new CopyOnWriteArraySet<Listener>();
			mListenerMap.put(listento, auxSet);
		}
		auxSet.add(listener);
	}

	/** Removes a listener
	 * @param listento event type
	 * @param listener
	 */
	public void removeListener(String listento, Listener listener) {
		Set<Listener> auxSet = mListenerMap.get(listento);
		if (auxSet != null)
			auxSet.remove(listener);
	}

	private void informListeners(Event event) {
		Set<Listener> auxSet = mListenerMap.get(event.getEventType());
		if (auxSet == null)
			Log.d(TAG, "No listener subscribed to " + event.getEventType());
		else
			for (Listener listener : auxSet)
				listener.actionPerformed(event);
	}
}
