package es.drarafen.objects;

/**
 * Knowledge sent between devices: a response ("OK" with the ontology text, "EQ" when nothing
 * changed since the last one sent, "NO" when not visible) and the ontology itself. As text its
 * fields are joined with SEPARATOR, the first field being "Ontology".
 */
public class Ontology implements es.drarafen.comms.alljoyn.Serializable {

	/**
	 * First field of the serialized text
	 */
	public static final String HEADER = "Ontology";

	public String response;
	public String ontology;

	public Ontology(String response, String ontology) {
		this.response = response;
		this.ontology = ontology;
	}

	/**
	 * Reads the text written by serialize(). The ontology is the last field and is taken whole.
	 */
	public Ontology(String serialized) {
		String[] f = serialized.split(SEPARATOR, 3);
		response = f[1];
		ontology = f[2];
	}

	@Override
	public String serialize() {
		return HEADER + SEPARATOR + response + SEPARATOR + ontology;
	}
}
