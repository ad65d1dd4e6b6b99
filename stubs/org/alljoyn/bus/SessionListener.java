/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves: only the members
 * this project calls. Told when a joined session ends.
 */
package org.alljoyn.bus;

public class SessionListener {
	public void sessionLost(int sessionId, int reason) {
	}
}
