/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves: only the members
 * this project calls. Told of advertised names that match a prefix the attachment looks for.
 */
package org.alljoyn.bus;

public class BusListener {
	public void foundAdvertisedName(String name, short transport, String namePrefix) {
	}
}
