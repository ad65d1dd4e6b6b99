package es.drarafen.comms.wifidirect;

import com.google.common.base.MoreObjects;

import es.drarafen.objects.MovingObject;

import java.io.Serializable;

/**
 * Clase Bro Agrupa un objeto con su MAC de origen. Esta clase es usada durante
 * la comunicación, sirve como wrapper, de esta forma, la respuesta no solo
 * contiene los datos del objeto sino también la dirección MAC del dispositivo
 * que lo envió.
 * 
 */
@SuppressWarnings("serial")
@Deprecated
public class Bro implements Serializable  {

	private static final long serialVersionUID = -1728959499L;
	
	/**
	 * Objeto base del Bro
	 */
	private MovingObject mObject;

	/**
	 * MAC de donde se envió el objeto base
	 */
	private String mMac;

	/**
	 * Constructor de la clase Bro
	 * 
	 * @param object
	 *            MovingObject Objeto base del Bro
	 * @param mac
	 *            String MAC de donde proviene o es enviado el objeto
	 */
	public Bro(MovingObject object, String mac) {
		mObject = object;
		mMac = mac;
	}

	/**
	 * Metodo para obtener el objeto base
	 * 
	 * @return MovingObject con los datos del objeto remoto
	 */
	public MovingObject getMovingObject() {
		return mObject;
	}

	/**
	 * Metodo para obtener la MAC de origen del objeto de este Bro
	 * 
	 * @return Direccion MAC
	 */
	public String getMac() {
		return mMac;
	}

	public String getName() {
		return mObject.getName();
	}

	public String getType() {
		return mObject.getType();
	}

	public Double getLongitude() {
		return mObject.getLocation().getLongitude();
	}

	public Double getLatitude() {
		return mObject.getLocation().getLatitude();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this.getClass()).add("MAC", mMac)
				.add("MovingObject", mObject).toString();
	}


}
