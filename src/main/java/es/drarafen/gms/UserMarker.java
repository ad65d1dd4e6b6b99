/*
 * Pairs the current user's map marker with the profile name it was drawn for, so a profile change
 * can be detected.
 */
package es.drarafen.gms;

import com.google.android.gms.maps.model.Marker;

public class UserMarker {
	
	String profile;
	Marker marker;
	
	public UserMarker(String profile, Marker m) {
		super();
		this.profile = profile;
		this.marker = m;
	}
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public Marker getMarker() {
		return marker;
	}
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	
}
