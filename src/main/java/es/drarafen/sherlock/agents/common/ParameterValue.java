/*
 * Adds a value and a mandatory flag to a Parameter and carries both across a Parcel after the
 * parent's fields. The value is written as its class name followed by a payload for Boolean,
 * String or Integer. A null value is written as the Object class name alone.
 */
package es.drarafen.sherlock.agents.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.common.base.MoreObjects;

public class ParameterValue extends Parameter implements Parcelable {
	
	private static final String TAG = ParameterValue.class.getSimpleName();
	
	private Boolean mandatory;
	private Object value;
	
	public ParameterValue(Parameter param, Object value, Boolean mandatory) {
		// The name is looked up again through Agent_OM rather than taken from param.
		super(param.parameter, param.owlDataProperty, param.owlDataType);
		this.value = value;
		this.mandatory = mandatory;
	}

	public Boolean isMandatory() {
		return mandatory;
	}

	public Object getValue() {
		return value;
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
				.add("mandatory", mandatory)
				.add("value", value)
				.toString();
	}

	//PARCELABLE METHODS	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Unboxing means a null mandatory throws NullPointerException here.
		out.writeInt(this.mandatory ? 1 : 0);
		if(this.value != null){
			out.writeString(this.value.getClass().getName());
			// For a value of any other class only its class name is written; the reading
			// constructor then logs and leaves value null.
			if (this.value.getClass().equals(Boolean.class))
				out.writeInt(((Boolean) value) ? 1 : 0);
			else if (this.value.getClass().equals(String.class))
				out.writeString((String) this.value);
			else if (this.value.getClass().equals(Integer.class))
				out.writeInt((Integer) this.value);

		}
		else{
			out.writeString(Object.class.getName());
		}
		
	}

	protected ParameterValue (Parcel in){
		super(in);
		// Reads in writeToParcel order: the parent fields through super, then the mandatory int,
		// then the class-name tag.
		this.mandatory = in.readInt()!=0;
		String tipo = in.readString();
		if(tipo.equals(Boolean.class.getName())){
			// Booleans travel as 1 or 0.
			this.value = in.readInt()==0?false:true;
		}else if(tipo.equals(String.class.getName())){
			this.value = in.readString();
		}else if(tipo.equals(Integer.class.getName())){
			this.value = in.readInt();
		}else if(tipo.equals(Object.class.getName())){
			this.value = null;
		}else{
			Log.e(TAG,"Error en los jodidos parcelables");
		}

	}

	public static final Parcelable.Creator<ParameterValue> CREATOR = new Parcelable.Creator<ParameterValue>() {

		public ParameterValue createFromParcel(Parcel in) {
			return new ParameterValue(in);
		}

		public ParameterValue[] newArray(int size) {
			return new ParameterValue[size];
		}
	};

}
