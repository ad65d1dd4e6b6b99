package es.drarafen.semantic;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.coode.owlapi.manchesterowlsyntax.ManchesterOWLSyntaxEditorParser;
import org.semanticweb.owlapi.expression.OWLEntityChecker;
import org.semanticweb.owlapi.expression.ParserException;
import org.semanticweb.owlapi.expression.ShortFormEntityChecker;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.NodeSet;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.util.BidirectionalShortFormProviderAdapter;
import org.semanticweb.owlapi.util.ShortFormProvider;

/**
 * Asks a reasoner about class expressions written in Manchester OWL syntax with the short names
 * of the entities of its root ontology (and imports), e.g. "isProviderOf some TransportService".
 * The answers hold named entities only: owl:Thing and owl:Nothing are left out. A text that does
 * not parse throws a {@link ParserException}.
 */
public class DLQueryEngine {
	private static final String TAG = DLQueryEngine.class.getName();

	private final OWLReasoner reasoner;
	private final ShortFormProvider shortFormProvider;
	/** Maps the short names of a query to the entities of the ontology, as they were when built */
	private final OWLEntityChecker entityChecker;

	public DLQueryEngine(OWLReasoner reasoner, ShortFormProvider shortFormProvider) {
		this.reasoner = reasoner;
		this.shortFormProvider = shortFormProvider;
		entityChecker = new ShortFormEntityChecker(new BidirectionalShortFormProviderAdapter(
				reasoner.getRootOntology().getImportsClosure(), shortFormProvider));
	}

	public OWLReasoner getReasoner() {
		return reasoner;
	}

	public ShortFormProvider getShortFormProvider() {
		return shortFormProvider;
	}

	/**
	 * @param direct {@code true} for the direct super-classes only
	 */
	public Set<OWLClass> getSuperClasses(String classExpressionString, boolean direct) throws ParserException {
		return namedClasses(reasoner.getSuperClasses(parseClassExpression(classExpressionString), direct));
	}

	/**
	 * @param direct {@code true} for the direct sub-classes only
	 */
	public Set<OWLClass> getSubClasses(String classExpressionString, boolean direct) throws ParserException {
		return namedClasses(reasoner.getSubClasses(parseClassExpression(classExpressionString), direct));
	}

	/**
	 * @param direct {@code true} for the individuals whose most specific types include the class
	 */
	public Set<OWLNamedIndividual> getInstances(String classExpressionString, boolean direct) throws ParserException {
		return new HashSet<OWLNamedIndividual>(
				reasoner.getInstances(parseClassExpression(classExpressionString), direct).getFlattened());
	}

	/**
	 * @return a new set, which callers may change, without owl:Thing and owl:Nothing
	 */
	private Set<OWLClass> namedClasses(NodeSet<OWLClass> nodes) {
		Set<OWLClass> classes = new HashSet<OWLClass>();
		for (OWLClass aClass : nodes.getFlattened())
			if (!aClass.isOWLThing() && !aClass.isOWLNothing())
				classes.add(aClass);
		return classes;
	}

	private OWLClassExpression parseClassExpression(String classExpressionString) throws ParserException {
		OWLOntology rootOntology = reasoner.getRootOntology();
		ManchesterOWLSyntaxEditorParser parser = new ManchesterOWLSyntaxEditorParser(
				rootOntology.getOWLOntologyManager().getOWLDataFactory(), classExpressionString);
		parser.setDefaultOntology(rootOntology);
		parser.setOWLEntityChecker(entityChecker);
		try {
			return parser.parseClassExpression();
		} catch (ParserException e) {
			Log.w(TAG, "Cannot parse [" + classExpressionString + "]: " + e.getMessage());
			throw e;
		}
	}
}
