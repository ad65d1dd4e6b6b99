/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves: only the members
 * this project calls. It connects the bus attachments of one JVM: a name that one attachment advertises
 * is found by the attachments that look for its prefix, a bound session port can be joined, and calls on
 * a ProxyBusObject reach the bus object that the other attachment registered. Callbacks and remote calls
 * run on the thread that causes them.
 */
package org.alljoyn.bus;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BusAttachment {
	public enum RemoteMessage { Receive }

	public static final int ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE = 0x04;

	/** Reason given to a joiner whose host left the bus */
	private static final int REASON_REMOTE_END_LEFT = 1;

	/** The attachments connected to the bus of this JVM */
	private static final List<BusAttachment> sConnected = new CopyOnWriteArrayList<BusAttachment>();
	/** Open sessions by id */
	private static final Map<Integer, Session> sSessions = new ConcurrentHashMap<Integer, Session>();
	private static final AtomicInteger sCounter = new AtomicInteger();

	private static class Session {
		final BusAttachment host;
		final BusAttachment joiner;
		final SessionListener joinerListener;

		Session(BusAttachment host, BusAttachment joiner, SessionListener joinerListener) {
			this.host = host;
			this.joiner = joiner;
			this.joinerListener = joinerListener;
		}
	}

	private final String mUniqueName;
	private final List<BusListener> mBusListeners = new CopyOnWriteArrayList<BusListener>();
	private final Map<String, BusObject> mObjects = new ConcurrentHashMap<String, BusObject>();
	private final Set<String> mNames = ConcurrentHashMap.newKeySet();
	private final Set<String> mAdvertised = ConcurrentHashMap.newKeySet();
	private final Set<String> mPrefixes = ConcurrentHashMap.newKeySet();
	private final Map<Short, SessionPortListener> mPorts = new ConcurrentHashMap<Short, SessionPortListener>();

	public BusAttachment(String applicationName, RemoteMessage policy) {
		mUniqueName = ":" + applicationName + "." + sCounter.incrementAndGet();
	}

	public void registerBusListener(BusListener listener) {
		mBusListeners.add(listener);
	}

	public Status registerBusObject(BusObject busObject, String objPath) {
		mObjects.put(objPath, busObject);
		return Status.OK;
	}

	public void unregisterBusObject(BusObject busObject) {
		mObjects.values().remove(busObject);
	}

	public Status connect() {
		if (!sConnected.contains(this))
			sConnected.add(this);
		return Status.OK;
	}

	public void disconnect() {
		sConnected.remove(this);
		mNames.clear();
		mAdvertised.clear();
		mPrefixes.clear();
		mPorts.clear();
		for (Map.Entry<Integer, Session> entry : sSessions.entrySet()) {
			Session s = entry.getValue();
			if (s.host == this || s.joiner == this) {
				sSessions.remove(entry.getKey());
				if (s.host == this && s.joinerListener != null)
					s.joinerListener.sessionLost(entry.getKey(), REASON_REMOTE_END_LEFT);
			}
		}
	}

	public Status requestName(String name, int flags) {
		if (!sConnected.contains(this))
			return Status.BUS_NOT_CONNECTED;
		BusAttachment owner = owner(name);
		if (owner != null && owner != this)
			return Status.FAIL;
		mNames.add(name);
		return Status.OK;
	}

	public Status bindSessionPort(Mutable.ShortValue sessionPort, SessionOpts opts, SessionPortListener listener) {
		if (!sConnected.contains(this))
			return Status.BUS_NOT_CONNECTED;
		mPorts.put(sessionPort.value, listener);
		return Status.OK;
	}

	public Status advertiseName(String name, short transports) {
		if (!sConnected.contains(this))
			return Status.BUS_NOT_CONNECTED;
		mAdvertised.add(name);
		for (BusAttachment finder : sConnected)
			for (String prefix : finder.mPrefixes)
				if (name.startsWith(prefix))
					finder.found(name, prefix);
		return Status.OK;
	}

	public Status cancelAdvertiseName(String name, short transports) {
		return mAdvertised.remove(name) ? Status.OK : Status.FAIL;
	}

	public Status findAdvertisedName(String namePrefix) {
		if (!sConnected.contains(this))
			return Status.BUS_NOT_CONNECTED;
		mPrefixes.add(namePrefix);
		for (BusAttachment advertiser : sConnected)
			for (String name : advertiser.mAdvertised)
				if (name.startsWith(namePrefix))
					found(name, namePrefix);
		return Status.OK;
	}

	public Status joinSession(String sessionHost, short sessionPort, Mutable.IntegerValue sessionId,
			SessionOpts opts, SessionListener listener) {
		if (!sConnected.contains(this))
			return Status.BUS_NOT_CONNECTED;
		BusAttachment host = owner(sessionHost);
		SessionPortListener portListener = (host == null) ? null : host.mPorts.get(sessionPort);
		if (portListener == null || !portListener.acceptSessionJoiner(sessionPort, mUniqueName, opts))
			return Status.FAIL;
		int id = sCounter.incrementAndGet();
		sSessions.put(id, new Session(host, this, listener));
		sessionId.value = id;
		portListener.sessionJoined(sessionPort, id, mUniqueName);
		return Status.OK;
	}

	public Status leaveSession(int sessionId) {
		return (sSessions.remove(sessionId) != null) ? Status.OK : Status.FAIL;
	}

	public ProxyBusObject getProxyBusObject(String busName, String objPath, int sessionId, Class<?>[] busInterfaces) {
		return new ProxyBusObject(busName, objPath, sessionId);
	}

	private void found(String name, String prefix) {
		for (BusListener listener : mBusListeners)
			listener.foundAdvertisedName(name, SessionOpts.TRANSPORT_ANY, prefix);
	}

	/** The connected attachment known by this unique, requested or advertised name, or null */
	private static BusAttachment owner(String name) {
		for (BusAttachment a : sConnected)
			if (a.mUniqueName.equals(name) || a.mNames.contains(name) || a.mAdvertised.contains(name))
				return a;
		return null;
	}

	/** The bus object that a call through a proxy of this session reaches, or null */
	static BusObject remoteObject(int sessionId, String busName, String objPath) {
		if (!sSessions.containsKey(sessionId))
			return null;
		BusAttachment target = owner(busName);
		return (target == null) ? null : target.mObjects.get(objPath);
	}
}
