/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves: only the members
 * this project calls. An object that a BusAttachment publishes under a path.
 */
package org.alljoyn.bus;

public interface BusObject {
}
