/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves: only the members
 * this project calls. Result of a bus call.
 */
package org.alljoyn.bus;

public enum Status {
	OK, FAIL, BUS_NOT_CONNECTED
}
