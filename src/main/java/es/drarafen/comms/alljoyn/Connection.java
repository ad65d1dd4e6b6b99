package es.drarafen.comms.alljoyn;

import org.alljoyn.bus.Mutable;

public class Connection {
	private String mHostName;
	private Mutable.IntegerValue mSessionId;
	public SomeInterface mSomeInterface;
	public boolean isBidirectional = false;  //false means this is a connection to a client and is unidirectional by now

	public Connection(String hostName, Mutable.IntegerValue sessionId, SomeInterface itsInterface) {
		this.mHostName = hostName;
		this.mSessionId = sessionId;
		this.mSomeInterface=itsInterface;
	}
	public String getHostName() {
		return mHostName;
	}
	public Mutable.IntegerValue getSessionId() {
		return mSessionId;
	}
	public SomeInterface getSomeInterface() {
		return mSomeInterface;
	}

}
