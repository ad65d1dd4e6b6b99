/*
 * Maximum link distances per radio, compared with object distances in checkCommunication.
 */
package es.drarafen.simulator;

public class CommunicationsParameters {
	public static final double BT_RANGE = 0.05;
	public static final double THREEG_RANGE = 4.0;
	public static final double WIFI_RANGE = 0.4;
}
