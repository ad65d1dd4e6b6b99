package es.drarafen.sherlock.agents.common;

import com.google.common.base.MoreObjects;

import es.drarafen.gps.GPSCoordinate;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Which fields are set depends on areaType. Fields that do not belong to the chosen constructor
 * stay null, so check getAreaType() before using a getter.
 */
public class Area implements Serializable {
	
	/** The {@link AreaType} */
	private AreaType areaType = null;
	
	/** The center of the area */
	private GPSCoordinate center = null;
	
	/** The radius of the area */
	private Double radius = null;
	
	/** The name of the object associated to the area*/
	private String objectName = null;
	
	/** The polygon of the area*/
	private List<GPSCoordinate> polygon;
	
	/** The set of object names*/
	private Set<String> objectNameSet;
	
	/**
	 * Static constructor, a static circular area.
	 * @param center The center of the area
	 * @param radius The radius of the area
	 */
	public Area(GPSCoordinate center, double radius){
		this.areaType = AreaType.STATIC_CIRCLE;
		this.center = center;
		// Stored boxed, so getRadius() returns null for polygon and DYNAMIC_OTHER areas.
		this.radius = radius;
		
	}
	
	/**
	 * Dynamic constructor, a dynamic circular area associated to an object.
	 * @param objectName The name of the dynamic object
	 * @param radius The radius of the area
	 */
	public Area(String objectName, double radius){
		this.areaType = AreaType.DYNAMIC_OBJECT;
		this.radius = radius;
		this.objectName = objectName;
	}
	

	/**
	 * Static constructor, a static polygon area.
	 * @param polygon The GPS coordinates of the points of polygon
	 */
	public Area(List<GPSCoordinate> polygon) {
		this.areaType = AreaType.STATIC_POLYGON;
		// The list is kept by reference, so later changes to it by the caller also change this
		// area.
		this.polygon = polygon;
	}


	public Area(Set<String> objectNameSet) {
		this.areaType = AreaType.DYNAMIC_OTHER;
		this.objectNameSet = objectNameSet;
	}
	
	/**
	 * 
	 * @return The set of object name of the area
	 */
	public Set<String> getObjectNameSet() {
		return objectNameSet;
	}
	
	/**
	 * 
	 * @return the type of the area
	 */
	public AreaType getAreaType() {
		return areaType;
	}
	
	/**
	 * 
	 * @return The center of the area
	 */
	public GPSCoordinate getCenter() {
		return center;
	}
	
	/**
	 * @return the radius of the area.
	 */
	public Double getRadius() {
		return radius;
	}
	
	/**
	 * @return the objectName
	 */
	public String getObjectName() {
		return objectName;
	}
	
	/**
	 * @return The polygon of the area
	 */
	public List<GPSCoordinate> getPolygon() {
		return polygon;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Radius, polygon and objectNameSet are left out, so two different areas can print the
		// same text.
		return MoreObjects.toStringHelper(this.getClass())
				.add("areaType", this.areaType)
				.add("center", this.center)
				.add("objectName", this.objectName)
				.toString();
	}
}
