package es.drarafen.objects;

import com.google.common.base.MoreObjects;

import es.drarafen.gps.GPSCoordinate;

import java.util.Set;
import java.util.TreeSet;

/**
 * An object drawn on the map and sent between devices: a user, a simulated vehicle, a bus stop or
 * a place. As text (serialize) its fields are joined with SEPARATOR, the first field being
 * "MovingObject"; the text constructor reads them back. A null field travels as the text "null".
 */
public class MovingObject implements es.drarafen.comms.alljoyn.Serializable, java.io.Serializable {

	private static final long serialVersionUID = 4367051329118742520L;
	/**
	 * First field of the serialized text
	 */
	public static final String HEADER = "MovingObject";
	private static final String NULL = "null";

	private String id;
	private String name;
	private String type;
	private GPSCoordinate location;
	/**
	 * The device the object carries
	 */
	private String device;
	/**
	 * The line the service dialog shows: the email of a user, the lines of a bus stop...
	 */
	private String info;
	private Double currentSpeed;
	private Double currentDirection;
	/**
	 * The knowledge area(s) of the object, e.g. a researcher's
	 */
	private String ontology;
	/**
	 * Profile picture as ImageUtils.profilePicToSerializedString writes it
	 */
	private String avatar;
	private boolean tresGEnabled;
	private boolean wifiEnabled;
	private boolean bluetoothEnabled;
	private boolean internetEnabled;

	/**
	 * @param lines the values shown as info (e.g. the bus lines of a stop), or null
	 */
	public MovingObject(String id, String name, String type, GPSCoordinate location, Set<String> lines) {
		this(id, name, type, location, null, null, null, null, null);
		if (lines != null) {
			StringBuilder sb = new StringBuilder();
			for (String line : new TreeSet<String>(lines)) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(line.trim());
			}
			info = sb.toString();
		}
	}

	public MovingObject(String id, String name, String type, GPSCoordinate location, String device,
			String info, Double currentSpeed, Double currentDirection, String ontology) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.location = location;
		this.device = device;
		this.info = info;
		this.currentSpeed = currentSpeed;
		this.currentDirection = currentDirection;
		this.ontology = ontology;
	}

	/**
	 * Reads the text written by serialize()
	 */
	public MovingObject(String serialized) {
		String[] f = serialized.split(SEPARATOR, -1);
		id = text(f[1]);
		name = text(f[2]);
		type = text(f[3]);
		if (!NULL.equals(f[4]))
			location = new GPSCoordinate(Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6]));
		device = text(f[7]);
		info = text(f[8]);
		currentSpeed = number(f[9]);
		currentDirection = number(f[10]);
		ontology = text(f[11]);
		tresGEnabled = Boolean.parseBoolean(f[12]);
		wifiEnabled = Boolean.parseBoolean(f[13]);
		bluetoothEnabled = Boolean.parseBoolean(f[14]);
		internetEnabled = Boolean.parseBoolean(f[15]);
		avatar = text(f[16]);
	}

	private static String text(String field) {
		return NULL.equals(field) ? null : field;
	}

	private static Double number(String field) {
		return NULL.equals(field) ? null : Double.valueOf(field);
	}

	@Override
	public String serialize() {
		Object[] fields = { HEADER, id, name, type,
				location == null ? null : location.getLatitude(),
				location == null ? null : location.getLongitude(),
				location == null ? null : location.getAltitude(),
				device, info, currentSpeed, currentDirection, ontology,
				tresGEnabled, wifiEnabled, bluetoothEnabled, internetEnabled, avatar };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				sb.append(SEPARATOR);
			sb.append(String.valueOf(fields[i]));
		}
		return sb.toString();
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public GPSCoordinate getLocation() {
		return location;
	}

	public void setLocation(GPSCoordinate location) {
		this.location = location;
	}

	public String getDevice() {
		return device;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Double getCurrentSpeed() {
		return currentSpeed;
	}

	public Double getCurrentDirection() {
		return currentDirection;
	}

	public String getOntology() {
		return ontology;
	}

	public void setOntology(String ontology) {
		this.ontology = ontology;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isTresGEnabled() {
		return tresGEnabled;
	}

	public void setTresGEnabled(boolean enabled) {
		tresGEnabled = enabled;
	}

	public boolean isWifiEnabled() {
		return wifiEnabled;
	}

	public void setWifiEnabled(boolean enabled) {
		wifiEnabled = enabled;
	}

	public boolean isBluetoothEnabled() {
		return bluetoothEnabled;
	}

	public void setBluetoothEnabled(boolean enabled) {
		bluetoothEnabled = enabled;
	}

	public boolean isInternetEnabled() {
		return internetEnabled;
	}

	public void setInternetEnabled(boolean enabled) {
		internetEnabled = enabled;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this.getClass()).add("id", id)
				.add("name", name).add("type", type).add("location", location).toString();
	}
}
