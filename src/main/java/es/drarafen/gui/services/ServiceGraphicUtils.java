package es.drarafen.gui.services;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.semanticweb.owlapi.model.OWLClass;

import es.drarafen.activities.R;
import es.drarafen.sherlock.agents.Agent_OM;

/**
 * Colour and icon of each kind of service: transport, tourist information, researcher or other.
 */
public class ServiceGraphicUtils {

	private static final String TAG = ServiceGraphicUtils.class.getName();

	private static final String[] KINDS = { "TransportService", "TouristInformationService", "ResearcherService" };
	private static final int[] COLORS = { android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
			android.R.color.holo_purple, android.R.color.darker_gray };
	private static final int[] DRAWABLES = { R.drawable.bus, R.drawable.museum, R.drawable.researcher,
			R.drawable.marker_other_orange };

	public static int obtainColorFromType(Context context, String serviceIRI) {
		return context.getResources().getColor(COLORS[kindOf(serviceIRI)]);
	}

	public static Drawable obtainDrawableFromType(Context context, String serviceIRI) {
		return context.getResources().getDrawable(DRAWABLES[kindOf(serviceIRI)]);
	}

	/**
	 * The kind is the service itself or, in the ontology, one of its super-classes. A service of
	 * none of the known kinds (or a null IRI) is of the last kind, other.
	 */
	private static int kindOf(String serviceIRI) {
		if (serviceIRI == null)
			return KINDS.length;
		String[] aux = serviceIRI.split("#");
		String fragment = aux[aux.length - 1];
		for (int i = 0; i < KINDS.length; i++)
			if (KINDS[i].equalsIgnoreCase(fragment))
				return i;
		try {
			for (OWLClass superClass : Agent_OM.getInstance().getSuperClasses(fragment, false))
				for (int i = 0; i < KINDS.length; i++)
					if (KINDS[i].equals(superClass.getIRI().getFragment()))
						return i;
		} catch (Exception e) {
			Log.w(TAG, "Cannot find the kind of service " + serviceIRI);
		}
		return KINDS.length;
	}
}
