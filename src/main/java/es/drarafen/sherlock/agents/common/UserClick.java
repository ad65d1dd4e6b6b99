/*
 * A named, typed point the user picked on the map, held as one GPSCoordinate that the lat, lng and
 * alt accessors read and change in place. It can be passed as a Serializable or through an Android
 * Parcel, which carries the name, the type and the three coordinates.
 */
package es.drarafen.sherlock.agents.common;

import android.os.Parcel;
import android.os.Parcelable;

import es.drarafen.gps.GPSCoordinate;

import java.io.Serializable;

public class UserClick implements Serializable,Parcelable {

	private static final long serialVersionUID = -7892422320178102398L;
	
	private GPSCoordinate mCoordinate;
	private String mName;
	private String mType;
	
	/**
	 * Type is either "Poste" or "USER_CLICKED"
	 * @param lat
	 * @param lng
	 * @param alt
	 * @param name
	 * @param type
	 */
	public UserClick(double lat, double lng, double alt, String name, String type) {
		super();
		// getGPSCoordinate returns this same object, so changes made through it or through the
		// setters are seen by both.
		this.mCoordinate = new GPSCoordinate(lat, lng, alt);
		this.mName= name;
		this.mType= type;
	}
	
	public GPSCoordinate getGPSCoordinate() {
		return mCoordinate;
	}
	
	
	public void setLat(double lat){
		this.mCoordinate.setLatitude(lat);
	}
	
	public void setLng(double lng){
		this.mCoordinate.setLongitude(lng);
	}
	
	public void setAlt(double alt){
		this.mCoordinate.setAltitude(alt);
	}
	
	public double getLat(){
		return this.mCoordinate.getLatitude();
	}
	
	public double getLng(){
		return this.mCoordinate.getLongitude();
	}
	
	public double getAlt(){
		return this.mCoordinate.getAltitude();
	}

	public String getType(){
		return this.mType;
	}
	
	
	public String getName(){
		return this.mName;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.mName);
		out.writeString(this.mType);
		// Must stay in the order the Parcel constructor reads: name, type, latitude, longitude,
		// altitude.
		out.writeDouble(this.mCoordinate.getLatitude());
		out.writeDouble(this.mCoordinate.getLongitude());
		out.writeDouble(this.mCoordinate.getAltitude());
	}
	
	
	protected UserClick (Parcel in){
		this.mName = in.readString();
		this.mType = in.readString();
		// Arguments are evaluated left to right, so the reads come back as latitude, longitude,
		// altitude.
		this.mCoordinate = new GPSCoordinate(in.readDouble(),in.readDouble(), in.readDouble());
	}
	
	public static final Parcelable.Creator<UserClick> CREATOR = new Parcelable.Creator<UserClick>() {

		public UserClick createFromParcel(Parcel in) {
			return new UserClick(in);
		}

		public UserClick[] newArray(int size) {
			return new UserClick[size];
		}
	};

	/**
	 * replace removes every occurrence of the text, so Poste 123 gives 123; a name without it is
	 * returned unchanged, and a null name throws.
	 */
	public String getIDStop(){
		//The stop id is the name without the "Poste " prefix
		return mName.replace("Poste ", "");
	}

}
