package es.drarafen.simulator;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the graph Dijkstra walks, ordered by its distance from the source.
 */
public class Vertex implements Comparable<Vertex> {
	public final String name;
	public List<Edge> adjacencies = new ArrayList<Edge>();
	public double minDistance = Double.POSITIVE_INFINITY;
	public Vertex previous;

	public Vertex(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(Vertex other) {
		return Double.compare(minDistance, other.minDistance);
	}
}
