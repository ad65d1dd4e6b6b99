/*
 * Contract for objects that render themselves as one string, sharing a delimiter constant.
 */
package es.drarafen.comms.alljoyn;

public interface Serializable {
	public static final String SEPARATOR = ";--;";

	public String serialize();
}
