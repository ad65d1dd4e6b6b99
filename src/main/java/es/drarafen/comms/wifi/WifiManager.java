package es.drarafen.comms.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.util.Log;

import es.drarafen.SherlockApp;
import es.drarafen.activities.InitActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Clase WifiManager Utilidades para gestionar las conexiones a redes WIFI
 * mediante BroadcastReceivers.
 * 
 */
public class WifiManager extends BroadcastReceiver {

	/**
	 * Nombre por defecto de las redes Wifi propias
	 */
	public final static String DEFAULT_WIFI_NAME = "sherlock";

	/**
	 * TAG para logs
	 */
	private static final String TAG = WifiManager.class.getName();

	/**
	 * Instancia del WifiManager de Android
	 */
	private android.net.wifi.WifiManager mWifiManager;

	/**
	 * Instancia singleton de WifiManager
	 */
	private static WifiManager mInstance = new WifiManager();

	/**
	 * Indicador de si nos conectaremos a la red wifi por defecto (iniciador del
	 * grupo)
	 */
	private Boolean mConnectToDefaultWifi = false;

	/**
	 * Metodo para obtener la instancia singleton de WifiManager
	 * 
	 * @return Instancia de WifiManager
	 */
	public static WifiManager getInstance() {

		return mInstance;

	}

	/**
	 * Constructor privado de WifiManager
	 */
	private WifiManager() {

		// Intent Filter para BR
		IntentFilter mIntentFilter = new IntentFilter();

		// Eventos a los que responde
		mIntentFilter.addAction(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		// Registramos a este Broadcast Receiver
		SherlockApp.getAppContext().registerReceiver(this, mIntentFilter);

		mWifiManager = (android.net.wifi.WifiManager) InitActivity.getInstance().getSystemService(Context.WIFI_SERVICE);

	}

	/**
	 * Metodo para encender o apagar el Wifi
	 * 
	 * @param enable
	 *            Indicador de encendido o apagado
	 */
	public void setWifiEnabled(boolean enable) {
		mWifiManager.setWifiEnabled(enable);
	}

	/**
	 * Metodo para obtener la MAC del interfaz Wifi del dispositivo
	 * 
	 * @return MAC sin separadores, o null si no esta disponible
	 */
	public String getMac() {

		String mac = null;

		try {
			mac = mWifiManager.getConnectionInfo().getMacAddress().replace(":", "");
		} catch (NullPointerException npe) {
		}

		return mac;

	}

	/**
	 * Metodo para establecer una conexion con el SSID por defecto
	 */
	public void connectToDefaultWifi() {

		// Establecemos el flag de conectarse por defecto
		mConnectToDefaultWifi = true;

		// Iniciamos un scan para encontrar redes
		mWifiManager.startScan();

	}

	@Deprecated
	private void createWifiAccessPoint() {

		// name of the access point
		String SSID = String.format("Sherlock%.6f", System.nanoTime() / 1e9);

		// Wifi tiene que estar apagado
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}

		// invoke the method using the java reflection apis
		Method[] wmMethods = mWifiManager.getClass().getDeclaredMethods();
		for (Method method : wmMethods) {
			if (method.getName().equals("setWifiApEnabled")) { // method of
																// interest
				WifiConfiguration netConfig = new WifiConfiguration();
				netConfig.SSID = SSID;
				netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN); // open
																							// security
																							// access
																							// is
																							// granted

				try {
					boolean apstatus = (Boolean) method.invoke(mWifiManager, netConfig, true);
					// check whether wifi hotspot on or off
					for (Method isWifiApEnabledmethod : wmMethods) {
						if (isWifiApEnabledmethod.getName().equals("isWifiApEnabled")) {
							while (!(Boolean) isWifiApEnabledmethod.invoke(mWifiManager)) {
							}
							;
							// the wifi hotspot goes on and off before staying on
							for (Method getWifiApStateMethod : wmMethods) {
								if (getWifiApStateMethod.getName().equals("getWifiApState")) {
									int apstate;
									apstate = (Integer) getWifiApStateMethod.invoke(mWifiManager);
								}
							}
						}
					}
					if (apstatus) {
						System.out.println("SUCCESSdddd");
					} else {
						System.out.println("FAILED");
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Funcion privada para fijar una conexion a un SSID
	 * 
	 * @param SSID
	 *            SSID al que conectarse
	 */
	private void connectToSSID(String SSID) {

		Log.i(TAG, String.format("Trying to connect to %s...", SSID));

		// Para cada conf
		for (WifiConfiguration network : mWifiManager.getConfiguredNetworks()) {

			// Es el que buscamos?
			if (network.SSID != null && network.SSID.equals("\"" + SSID + "\"")) {

				// Flag de estado
				boolean keepCalm = true;

				// Disconnect
				if (!keepCalm || !mWifiManager.disconnect()) {
					keepCalm = false;
				}

				// Conectamos
				if (!keepCalm || !mWifiManager.enableNetwork(network.networkId, true)) {
					keepCalm = false;
				}

				// Reconnect
				if (!keepCalm || !mWifiManager.reconnect()) {
					keepCalm = false;
				}

				// Si algo ha fallado..
				if (!keepCalm) {
					Log.e(TAG, "Error at connectToSSID");
				}

				break;
			}
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (action.equals(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			// Se acaba de terminar un escaneo, asi que probablemente ya podamos
			// trabajar con los datos del mWifiManager

			// Con esta opcion indicada intentaremos conectarnos al SSID por
			// defecto
			if (mConnectToDefaultWifi) {
				
				// Recorremos la lista de resultados del último scan
				for (ScanResult scanResult : mWifiManager.getScanResults()) {
					if (scanResult.SSID.toLowerCase().contains("sherlock")) {

						// Creamos una nueva conf
						WifiConfiguration wifiConf = new WifiConfiguration();

						// A nuestra conf le asignamos su SSID
						wifiConf.SSID = "\"" + scanResult.SSID + "\"";

						// Red abierta, sin gestion de claves
						wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

						// Añadimos esta conf a nuestro manager
						mWifiManager.addNetwork(wifiConf);

						connectToSSID(scanResult.SSID);

						break;

					}
				}
			}
			// Ahora indicamos que no queremos conectarnos
			mConnectToDefaultWifi = false;

		} else {
			Log.w(TAG, "Otro action!");
		}

	}
}
