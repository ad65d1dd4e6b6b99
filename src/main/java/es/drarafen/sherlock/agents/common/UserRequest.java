package es.drarafen.sherlock.agents.common;

import java.io.Serializable;

/**
 * Java serializes enum constants by name, so renaming one breaks previously serialized values.
 */
public enum UserRequest implements Serializable {
	
	/** Different user requests types */
	KW_BASED, GUIDED, PREDEFINED
}
