/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves: only the members
 * this project calls. Thrown by a call on a proxy that cannot reach the remote bus object.
 */
package org.alljoyn.bus;

public class BusException extends Exception {
	private static final long serialVersionUID = 1L;

	public BusException(String message) {
		super(message);
	}

	public BusException(String message, Throwable cause) {
		super(message, cause);
	}
}
