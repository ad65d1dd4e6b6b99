/*
 * Keeps one tracked object's map marker together with what is needed to redraw it later.
 */
package es.drarafen.gms;

import com.google.android.gms.maps.model.Marker;

import es.drarafen.objects.MovingObject;

import java.util.ArrayList;
import java.util.List;

public class MyMarker {
	
	
	public long lastUpdate;
	public String name;
	public String type;
	public String resultQuality;
	public Marker marker;
	
	public boolean highlighted;
	public MovingObject mObj;
	
	
	List<String> owners;
	
	
	public MyMarker(MovingObject obj, String name, String type) {
		this.name = name;
		this.type = type;
		this.mObj = obj;
	}

	
	public List<String> getOwners() {
		return owners;
	}
	
	/**
	 * Creates the list lazily, so getOwners returns null before the first call.
	 */
	public void addOwner(String owner) {
		if (owners == null)
			owners = new ArrayList<String>();
		owners.add(owner);
	}


	public String getName() {
		return name;
	}

	
	/**
	 * Hashes by the marker's title, so marker must be set before hashing.
	 */
	@Override
	public int hashCode() {
		return marker.getTitle().hashCode();
	}
}
