/*
 * Describes an ontology parameter by an OWL class, the data property that holds its value and that
 * value's datatype, plus a display name looked up through Agent_OM when it is built. Identity
 * rests on the name alone. The object can travel through an Android Parcel as four strings, which
 * are turned back into OWL entities with Agent_OM.factory.
 */
package es.drarafen.sherlock.agents.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;

import es.drarafen.sherlock.agents.Agent_OM;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDatatype;

public class Parameter implements Parcelable {
	
	protected String name;
	
	protected OWLClass parameter;
	protected OWLDataProperty owlDataProperty;
	protected OWLDatatype owlDataType;
	
	/**
	 * Helper constructor 
	 */
	public Parameter (OWLClass parameter, OWLDataProperty dataProperty, OWLDatatype dataType){
		this.parameter = parameter;
		this.owlDataProperty = dataProperty;
		this.owlDataType = dataType;
		// Needs Agent_OM.getInstance() to be ready; the label of the class becomes the name that
		// equals and hashCode use.
		this.name = Agent_OM.getInstance().getLabel(parameter);
	}
	
	public OWLClass getOWLClassParameter(){
		return this.parameter;
	}
	
	public OWLDataProperty getOWLDataProperty(){
		return this.owlDataProperty;
	}
	
	public OWLDatatype getOWLDataType(){
		return this.owlDataType;
	}
	
	public String getName() {
		return name;
	}
	
	public String getType(){
		return this.owlDataType.toStringID();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this.getClass())
				.add("parameter", this.parameter.getIRI().getFragment())
				.add("dataProperty", this.owlDataProperty.getIRI().getFragment())
				.add("dataType", this.owlDataType.getIRI().getFragment())
				.toString();
	}
	
	/**
	 * Builds class@property#datatype from the IRI fragments; for example, the fragments Speed,
	 * hasValue and float give Speed@hasValue#float.
	 */
	public String getString() {
		return new StringBuilder()
		.append(this.parameter.getIRI().getFragment())
		.append("@").append(this.owlDataProperty.getIRI().getFragment())
		.append("#").append(this.owlDataType.getIRI().getFragment())
		.toString();
	}
	
	@Override
	public int hashCode() {
		int hash = 5;
		hash = 23 * hash + this.name.hashCode();
		return hash;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// The classes must match exactly, so a ParameterValue never equals a plain Parameter even
		// when their names agree.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final Parameter other = (Parameter) obj;
		if (!this.name.equals(other.name)) {
			return false;
		}
		return true;
	}

	//PARCELABLE METHODS
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order is name, class IRI, property IRI, datatype IRI; the Parcel constructor
		// reads in that same order, so both must change together.
		out.writeString(this.name);
		out.writeString(this.parameter.getIRI().toString());
		out.writeString(this.owlDataProperty.getIRI().toString());
		out.writeString(this.owlDataType.getIRI().toString());
	}

	protected Parameter (Parcel in){
		this.name = in.readString();
		// Full IRIs, not fragments, are written so that the factory can rebuild the same entities
		// here.
		this.parameter = Agent_OM.factory.getOWLClass(IRI.create(in.readString()));
		this.owlDataProperty = Agent_OM.factory.getOWLDataProperty(IRI.create(in.readString()));
		this.owlDataType = Agent_OM.factory.getOWLDatatype(IRI.create(in.readString()));
	}

	public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>() {

		public Parameter createFromParcel(Parcel in) {
			return new Parameter(in);
		}

		public Parameter[] newArray(int size) {
			return new Parameter[size];
		}
	};

}
