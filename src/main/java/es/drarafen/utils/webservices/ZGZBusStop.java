/*
 * Bus stop record that Gson fills by field name from the web service JSON, identified only by its
 * id for equality and hashing. getBuses derives the set of bus lines from the subtitle text. That
 * set drives both the conversion to MovingObject for the map and the pairing of stops in
 * filterInterestingStops, which picks a start stop near the origin and an end stop near the
 * destination that share a line.
 */
package es.drarafen.utils.webservices;

import com.google.common.base.MoreObjects;

import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class that represents a BusStop from www.dndzgz.com
 */
public class ZGZBusStop implements Serializable {
	private int id;
	private String name;
	private double lat;
	private double lon;
	private String subtitle;

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lon;
	}
	
	public String subtitle(){
		return subtitle;
	}


	/**
	 * @return the buses that comes by this Bus Stop
	 */
	public Set<String> getBuses() {
		// Drops the first 10 characters, then everything up to and including the first ':' of the
		// rest, trims the remainder and splits it on commas. For example, "0123456789Lineas:
		// 21,32" gives "Lineas: 21,32", then " 21,32", then {"21", "32"}. The pieces are not
		// trimmed, so "21, 32" yields " 32". If there is no ':', indexOf returns -1 and the whole
		// remainder is used.
		return new HashSet<String>(Arrays.asList(subtitle.substring(10).substring((subtitle.substring(10).indexOf(":") + 1)).trim().split(",")));
	}

	public int getID() {
		return id;
	}
	
	public MovingObject toMovingObject(){
		// The stop name fills both of the first two arguments, and altitude is set to 0.
		MovingObject aux = new MovingObject(name, name, "BusStop", new GPSCoordinate(lat, lon, 0), getBuses());
		aux.setID(String.valueOf(id));
		return aux;
	}
	
	public static Set<MovingObject> toMovingObject(Set<ZGZBusStop> set){
		Set<MovingObject> newSet = new HashSet<MovingObject>();
		for (ZGZBusStop stop : set)
			newSet.add(stop.toMovingObject());
		return newSet;
	}
	
	public static Set<ZGZBusStop> filterInterestingStops(Set<ZGZBusStop> set, GPSCoordinate initialC, GPSCoordinate finalC, double rad){
		Set<ZGZBusStop> result = new HashSet<ZGZBusStop>();
		Set<ZGZBusStop> nearUser = new HashSet<ZGZBusStop>(), nearDestination = new HashSet<ZGZBusStop>();
		for (ZGZBusStop aux : set){
			if (GPSCoordinate.isInsideCircle(initialC, new GPSCoordinate(aux.getLatitude(), aux.getLongitude(), 0), rad))
				nearUser.add(aux);
			if (GPSCoordinate.isInsideCircle(finalC, new GPSCoordinate(aux.getLatitude(), aux.getLongitude(), 0), rad))
				nearDestination.add(aux);
		}
		for (ZGZBusStop auxI : nearUser)
			for (ZGZBusStop auxJ : nearDestination){
				// The check compares references, so a stop lying in both circles is never paired
				// with itself but can still pair with another stop.
				if (auxI != auxJ){
					Set<String> set1 = auxI.getBuses(), set2 = auxJ.getBuses();
					// Copies the smaller line set and keeps only the lines also found in the
					// larger one; a non-empty result means the two stops share a bus line.
					Set<String> cloneSet = new HashSet<String>(set1.size() > set2.size() ? set2 : set1);
					cloneSet.retainAll(set1.size() > set2.size()? set1 : set2);
					if (cloneSet.size() > 0){
						result.add(auxI);
						result.add(auxJ);
					}
				}
				
			}
		
		/* FILTRADO FINAL PARA MOSTRAR SOLO 1A PARADA Y 1A BAJADA DE 1 SOLA RUTA*/
		double dUser = -1, dDest = -1, dUserAux, dDestAux;
		ZGZBusStop candidateIni = null, candidateDest = null;
		// A stop lying in both circles is only ever a start candidate. The end stop is the closest
		// one that shares a line with the chosen start stop.
		for (ZGZBusStop aux : result){
			if (nearUser.contains(aux)){
				dUserAux = GPSCoordinate.getDistance(initialC, new GPSCoordinate(aux.getLatitude(), aux.getLongitude(), 0), 4);
				if (dUser == -1 || dUserAux < dUser){
					dUser = dUserAux;
					candidateIni = aux;
				}
			}
		}
		for (ZGZBusStop aux : result){
			// Every pair adds a stop from nearUser to result, so whenever this loop has elements,
			// candidateIni was already set by the loop above.
			if (!nearUser.contains(aux) && nearDestination.contains(aux) && !Collections.disjoint(candidateIni.getBuses(), aux.getBuses())){
				dDestAux = GPSCoordinate.getDistance(finalC, new GPSCoordinate(aux.getLatitude(), aux.getLongitude(), 0), 4);
				if (dDest == -1 || dDestAux < dDest){
					dDest = dDestAux;
					candidateDest = aux;
				}
			}
		}
		// If no end stop shares a line with the chosen start, result stays as every stop found in
		// some pairing.
		if (candidateDest != null && candidateIni != null){
			result = new HashSet<ZGZBusStop>();
			result.add(candidateIni);
			result.add(candidateDest);
		}
		
		
		return result;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("ID", id).toString();
	}

	@Override
	public int hashCode() {
		// Depends only on id, matching equals, so a HashSet keeps one stop per id.
		return 427 + id;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && getClass() == obj.getClass())
			return id == ((ZGZBusStop) obj).id;
		return false;
	}

}
