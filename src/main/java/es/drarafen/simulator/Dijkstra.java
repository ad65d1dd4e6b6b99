/*
 * Finds which moving objects the user can reach through a chain of communication links.
 * calculatePathObjects builds an undirected graph with one Vertex per object. It links two objects
 * when checkCommunication accepts them at their GPS distance, then runs computePaths from the
 * user's vertex and keeps every other vertex whose minDistance is finite. computePaths writes
 * minDistance and previous into the shared Vertex objects, so getShortestPathTo only reflects a
 * graph after computePaths has run on it.
 */
package es.drarafen.simulator;

import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

public class Dijkstra {
	public static void computePaths(Vertex source)
    {
        source.minDistance = 0.;
        PriorityQueue<Vertex> vertexQueue = new PriorityQueue<Vertex>();
        vertexQueue.add(source);
        while (!vertexQueue.isEmpty()) {
            Vertex u = vertexQueue.poll();
            // Visit each edge exiting u
            for (Edge e : u.adjacencies)
            {
                Vertex v = e.target;
                double weight = e.weight;
                double distanceThroughU = u.minDistance + weight;
                if (distanceThroughU < v.minDistance) {
                    // A PriorityQueue only places an element when it is added, so the vertex is
                    // taken out before its distance changes and re-added afterwards to be ordered
                    // by the new value.
                    vertexQueue.remove(v);
                    v.minDistance = distanceThroughU ;
                    v.previous = u;
                    vertexQueue.add(v);
                }
            }
        }
    } 

	/**
	 * Walks the previous links set by computePaths back to the source, then reverses the list so
	 * the source comes first and the target last.
	 */
	public static List<Vertex> getShortestPathTo(Vertex target)
    {
        List<Vertex> path = new ArrayList<Vertex>();
        for (Vertex vertex = target; vertex != null; vertex = vertex.previous)
            path.add(vertex);
        Collections.reverse(path);
        return path;
    }
	
	public static List<MovingObject> calculatePathObjects(List<MovingObject> objs, MovingObject user)
	{
		ArrayList<MovingObject> objetos = new ArrayList<MovingObject>();
		objetos.add(user);
		objetos.addAll(objs);
		
		// One vertex per object, the user first
		ArrayList<Vertex> vertices = new ArrayList<Vertex>();
		for(MovingObject aux:objetos)
			vertices.add(new Vertex(aux.getName()));
		int i;
		
		// Each unordered pair is visited once (j starts at i+1), and edges are added in both
		// directions; with 3 objects the pairs are (0,1), (0,2) and (1,2).
		for(i = 0; i < objetos.size(); i++){
			MovingObject obji = objetos.get(i);
			for(int j = i+1; j < objetos.size(); j++){
				// Connect both objects when they can communicate
				MovingObject objj = objetos.get(j);
				double distance = GPSCoordinate.getDistance(obji.getLocation(), objj.getLocation(), 4);
				if(checkCommunication(obji,objj,distance)){
					vertices.get(i).adjacencies.add(new Edge(vertices.get(j), distance));
					vertices.get(j).adjacencies.add(new Edge(vertices.get(i), distance));
				}
			}
		}
		
		//Dijkstra
		computePaths(vertices.get(0));

		ArrayList<MovingObject> result = new ArrayList<MovingObject>();
		i = 0;
		for(Vertex v: vertices)     
		{
			getShortestPathTo(v);
			// The counter i keeps vertices and objetos aligned by index, and index 0 is the user,
			// who is left out; if only objetos[2] is linked to the user, the result is just that
			// object.
			if(v.minDistance != Double.POSITIVE_INFINITY && !v.equals(vertices.get(0)))
				result.add(objetos.get(i));
			i++;
		}
		
		return result;
	}
	
	/**
	 * Internet on both sides links them at any distance; otherwise a shared radio must be on for
	 * both and dist must be within its range, e.g. dist 0.3 passes WiFi (0.4) but not Bluetooth
	 * (0.05).
	 */
	public static boolean checkCommunication(MovingObject obj1, MovingObject obj2, double dist){
		if(obj1.isInternetEnabled() && obj2.isInternetEnabled())
			return true;
		else if(obj1.isTresGEnabled() && obj2.isTresGEnabled() && (dist<=CommunicationsParameters.THREEG_RANGE))
			return true;
		else if(obj1.isWifiEnabled() && obj2.isWifiEnabled() && (dist<=CommunicationsParameters.WIFI_RANGE))
			return true;
		else if(obj1.isBluetoothEnabled() && obj2.isBluetoothEnabled() && (dist<=CommunicationsParameters.BT_RANGE))
			return true;
		return false;
	}
	
	public static void main(String[] args)
    {
        
    }
}
