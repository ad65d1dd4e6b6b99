/*
 * Pairs a peer's Bro with the IP address it is reached at, forwarding MAC, name and type reads to
 * that Bro.
 */
package es.drarafen.comms.wifidirect;

import com.google.common.base.MoreObjects;

@Deprecated
public class ConnectedDevice {

	private Bro brofist;
	private String ip;

	public ConnectedDevice(Bro brofist, String ip) {
		this.brofist = brofist;
		this.ip = ip;
	}

	public Bro getBrofist() {
		return brofist;
	}

	public String getIp() {
		return ip;
	}
	
	/**
	 * The MAC comes from the Bro itself, not from the IP; a null Bro makes these getters throw.
	 */
	public String getMac() {
		return brofist.getMac();
	}

	public String getName() {
		return brofist.getName();
	}

	public String getType() {
		return brofist.getType();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this.getClass()).add("IP", ip)
				.add("Brofist", brofist).toString();
	}
	
	

}
