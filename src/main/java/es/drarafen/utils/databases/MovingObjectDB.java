package es.drarafen.utils.databases;

import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;

/**
 * A row of the moving objects table, as MovingObjectDBDAO reads it back.
 * @deprecated
 */
@Deprecated
public class MovingObjectDB {

	private long id;
	private String name;
	private String type;
	private String device;
	private double speed;
	private double direction;
	private double latitude;
	private double longitude;
	private String ontology;
	private boolean tresG;
	private boolean wifi;
	private boolean bt;
	private boolean internet;

	/**
	 * The flags are stored from booleans into text columns, which SQLite keeps as "1" or "0".
	 */
	private static boolean isTrue(String value) {
		return "1".equals(value);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setDirection(double direction) {
		this.direction = direction;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLocation(GPSCoordinate location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public void setOntology(String ontology) {
		this.ontology = ontology;
	}

	public void set3G(String value) {
		tresG = isTrue(value);
	}

	public void setWIFI(String value) {
		wifi = isTrue(value);
	}

	public void setBT(String value) {
		bt = isTrue(value);
	}

	public void setInternet(String value) {
		internet = isTrue(value);
	}

	/**
	 * The row keeps no info or avatar; its id becomes the object's id.
	 */
	public MovingObject toMovingObject() {
		MovingObject obj = new MovingObject(String.valueOf(id), name, type,
				new GPSCoordinate(latitude, longitude, 0.0), device, "", speed, direction, ontology);
		obj.setTresGEnabled(tresG);
		obj.setWifiEnabled(wifi);
		obj.setBluetoothEnabled(bt);
		obj.setInternetEnabled(internet);
		return obj;
	}
}
