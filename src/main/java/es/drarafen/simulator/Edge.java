package es.drarafen.simulator;

/**
 * A link of the Dijkstra graph to target, with weight as its length.
 */
public class Edge {
	public final Vertex target;
	public final double weight;

	public Edge(Vertex target, double weight) {
		this.target = target;
		this.weight = weight;
	}
}
