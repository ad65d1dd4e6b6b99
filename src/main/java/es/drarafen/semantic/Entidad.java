package es.drarafen.semantic;

import android.os.Parcel;
import android.os.Parcelable;

import org.semanticweb.owlapi.model.IRI;

/**
 * A named entity of the ontology (a service, a knowledge area...): its IRI and a readable label.
 * Entities are equal by IRI and ordered by label.
 */
public class Entidad implements Parcelable, Comparable<Entidad> {

	private final String iri;
	private final String label;

	public Entidad(String iri, String label) {
		this.iri = iri;
		this.label = label;
	}

	public String getIRI() {
		return iri;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @return the part of the IRI after '#', e.g. "SendMail"
	 */
	public String getFragment() {
		return IRI.create(iri).getFragment();
	}

	@Override
	public int compareTo(Entidad another) {
		return label.compareTo(another.label);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Entidad && iri.equals(((Entidad) obj).iri);
	}

	@Override
	public int hashCode() {
		return iri.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(iri);
		out.writeString(label);
	}

	public static final Parcelable.Creator<Entidad> CREATOR = new Parcelable.Creator<Entidad>() {
		public Entidad createFromParcel(Parcel in) {
			return new Entidad(in.readString(), in.readString());
		}

		public Entidad[] newArray(int size) {
			return new Entidad[size];
		}
	};
}
