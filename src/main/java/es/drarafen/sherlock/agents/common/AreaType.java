package es.drarafen.sherlock.agents.common;

/**
 * Area sets the type from whichever constructor is used, and each type fills only the fields
 * listed below.
 */
public enum AreaType {
	
	/** There are several types of Areas depending on whether they represent static areas in the world associated to a known place or dynamic ones that move around with objects*/
	/** This is how we will use them:
	 *  <ul>
	 *  <li>	{@link #STATIC_CIRCLE}: Give center and radius.</li>
	 *  <li>	{@link #STATIC_POLYGON}: Give ordered GPS coordinates of the corners of the polygon. The first point will be linked to the last one.</li>
	 *  <li>	{@link #DYNAMIC_OBJECT}: Give radius and object name.</li>
	 *  <li>	{@link #DYNAMIC_OTHER}: Give the objet names.</li>
	 *  </ul>
	 */
	STATIC_CIRCLE, STATIC_POLYGON, DYNAMIC_OBJECT, DYNAMIC_OTHER
}
