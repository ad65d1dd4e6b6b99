/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves: only the members
 * this project calls. Decides on and is told of joiners of a bound session port.
 */
package org.alljoyn.bus;

public class SessionPortListener {
	public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
		return false;
	}

	public void sessionJoined(short sessionPort, int id, String joiner) {
	}
}
