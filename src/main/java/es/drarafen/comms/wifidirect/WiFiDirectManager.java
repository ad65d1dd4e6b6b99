package es.drarafen.comms.wifidirect;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.util.Log;

import es.drarafen.SherlockApp;
import es.drarafen.activities.InitActivity;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.utils.Event;
import es.drarafen.utils.Listener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

@Deprecated
public class WiFiDirectManager extends BroadcastReceiver implements
ConnectionInfoListener, PeerListListener, GroupInfoListener,
Listener, ActionListener {

	/**
	 * Puerto en el que se escuchara
	 */
	public final static int PORT = 8992;


	/**
	 * Instancia singleton del WiFiDirectManager
	 */
	private static final WiFiDirectManager instance = new WiFiDirectManager();

	/**
	 * TAG para logs
	 */
	private static final String TAG = "WiFiDirectManager";

	/**
	 * API WiFi P2P de android
	 */
	private WifiP2pManager mWifiP2pManager;

	/**
	 * Canal de la API WiFi P2P de android
	 */
	private Channel mChannel;

	/**
	 * Instancia de la API Wifi de android
	 */
	private WifiManager mWifiManager;

	/**
	 * IntentFilter para el BroadcastReceiver
	 */
	private IntentFilter mIntentFilter;

	/**
	 * Indicador de si está activa la función WiFi Direct
	 */
	private Boolean mEnabled = false;

	/**
	 * Semaforo para concurrencia de canales
	 */
	public final Semaphore socketAvailable = new Semaphore(2);

	/**
	 * Conjunto de MACs a las que se ha intentado conectar
	 */
	private Set<String> attemptingSet = new HashSet<String>();

	/**
	 * Set de dispositivos conectados
	 */
	private Set<ConnectedDevice> connectedDeviceSet = new HashSet<ConnectedDevice>();

	/**
	 * Set de MACs de dispositivos conectados
	 */
	private Set<String> connectedMacSet = new HashSet<String>();

	public ProgressDialog mProgressDialog = null;

	/**
	 * Constructor privado
	 */
	private WiFiDirectManager() {
		
		this.init();

	}

	/**
	 * Metodo para obtener la instancia singleton de WiFiDirectManager
	 * 
	 * @return WiFiDirectManager instancia singleton de WiFiDirectManager
	 */
	public static WiFiDirectManager getInstance() {
		return instance;
	}
	
	private void init() {
		// Obtenemos una referencia a nuestro Manager, desde la actividad inicial
		WifiP2pManager mWifiP2pManager = (WifiP2pManager) InitActivity.getInstance().getSystemService(Context.WIFI_P2P_SERVICE);

		// Inicializamos el canal WiFi P2P
		Channel mChannel = mWifiP2pManager.initialize(InitActivity.getInstance(), InitActivity.getInstance().getMainLooper(), null);

		// Almacenamos en variables de clase
		this.mWifiP2pManager = mWifiP2pManager;
		this.mChannel = mChannel;

		// Obtenemos una referencia a nuestro Manager
		mWifiManager = (WifiManager) InitActivity.getInstance().getSystemService(
				Context.WIFI_SERVICE);

		// Creamos un Intent filter
		mIntentFilter = new IntentFilter();

		// Le añadimos las acciones a las que vamos a prestar atencion
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		// Y registramos al BroadcastReceiver
		SherlockApp.getAppContext().registerReceiver(this, mIntentFilter);

		mWifiP2pManager.removeGroup(mChannel, null);
		
	}

	/**
	 * Método para establecer el estado de la conexión WiFi Direct
	 */
	public void setEnabled(boolean enabled) {
		
		mEnabled = enabled;
		
	}
	
	/**
	 * Método para obtener el estado de la conexión WiFi Direct
	 */
	public boolean isEnabled() {
		
		return mEnabled;
		
	}

	/**
	 * Metodo para establecer una nueva conexión con un dispositivo WiFi Direct
	 * 
	 * @param device a WifiP2pDevice con el que tratar de establecer la conexión
	 */
	public void connect(WifiP2pDevice device) {
		
		if(mEnabled && !attemptingSet.contains(device.deviceAddress)) {

			// Añadir a la lista de MACs en las que se ha intentado conectar
			attemptingSet.add(device.deviceAddress);

			// Crear una nueva conf para WiFiP2P
			WifiP2pConfig config = new WifiP2pConfig();
			// Obtener la MAC del dispositivo al que nos pretendemos conectar
			config.deviceAddress = device.deviceAddress;

			Log.i(TAG, "Attempting connection to " + device.deviceAddress);
			showProgressDialog("Press back to cancel", "Connecting to :" + device.deviceAddress);
			mWifiP2pManager.connect(mChannel, config, new ActionListener() {
				@Override
				public void onSuccess() {
					WiFiDirectManager.this.onSuccess();
				}

				@Override
				public void onFailure(int error) {
					// Si el intento falla, se podra volver a intentar la conexion
					attemptingSet.remove(device.deviceAddress);
					WiFiDirectManager.this.onFailure(error);
				}
			});

		}
		
	}

	/**
	 * Método para obtener el control el socket de acceso
	 */
	public void socketAcquire() {
		try {
			socketAvailable.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Método para liberar el control el socket de acceso
	 */
	public void socketRelease() {
		socketAvailable.release();
	}
	
	/**
	 * Metodo para realizar un envio de objeto a todos los dispositivos conectados
	 * 
	 * @param object Object Objeto a enviar
	 */
	public void broadcastToConnectedDevices(Object object) {
		if(mEnabled)
			for (ConnectedDevice device : connectedDeviceSet)
				new SendObject(this, PORT, device.getIp()).executeOnExecutor(InitActivity.getInstance().exec, object);
	}
	
	/**
	 * Metodo para mostrar un ProgressDialog en la UI
	 * 
	 * @param title String Titulo del diálogo
	 * @param content String Contenido del diálogo
	 */
	public void showProgressDialog(String title,String content) {
		if(mEnabled) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(InitActivity.getInstance(), title, content, true,
					true);
		}
	}

	/**
	 * Metodo para ocultar el ProgressDialog de la UI
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Metodo para prepara un objeto para ser enviado
	 * @param listener Listener que atendera los eventos del envio
	 * @param port int Puerto indicado; el envio se realiza siempre por PORT
	 * @param ip String con la direccion IP destino
	 * @param object vector de objetos
	 */
	public void sendObject(Listener listener, int port, String ip, Object... object) {
		if(mEnabled)
			new SendObject(listener, PORT, ip).executeOnExecutor(InitActivity.getInstance().exec, object);
	}

	/**
	 * Metodo para realizar un descubrimiento de grupos WiFi Direct
	 */
	public void discoverPeers() {
		if(mEnabled)
			mWifiP2pManager.discoverPeers(mChannel, this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (mEnabled) {

			String action = intent.getAction();
			Log.d(TAG, "Broadcast received [action=" + action + "]");

			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {

				// Se comprueba el estado de WIFI P2P
				int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);

				// Si está activado
				if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {

					// Wifi Direct is enabled
					Log.d(TAG, "Wi-Fi Direct is enabled");

					// Ponemos un ServerSocket a la escucha
					new ReceiveObject(this, PORT).executeOnExecutor(InitActivity.getInstance().exec);

				} else {
					Log.d(TAG, "Wi-Fi Direct is NOT enabled");
				}

			} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

				// Se comprueba si la lista de pares ha cambiado
				if (mWifiP2pManager != null) {
					mWifiP2pManager.requestPeers(mChannel, this);
				}

			} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {

				// Estado de la conexión de la unidad ha cambiado
				if (mWifiP2pManager == null) {
					return;
				}

				NetworkInfo networkInfo = (NetworkInfo) intent
						.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

				if (networkInfo.isConnected()) {

					Log.d(TAG, "This device is now connected");
					mWifiP2pManager.requestConnectionInfo(mChannel, this);

				} else {

					Log.d(TAG, "This device is now disconnected");
					// Se podra volver a intentar la conexion con los dispositivos
					attemptingSet.clear();
					
				}

			} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {

				// Estado de esta unidad ha cambiado: no se hace nada

			}

		}
	}

	@Override
	public void onGroupInfoAvailable(WifiP2pGroup group) {
		
		if (mEnabled) {

		}
		
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo p2pInfo) {
		
		if (mEnabled) {

			Log.d(TAG, "Connection info avaiable: " + p2pInfo);

			// Ocultamos el diálogo de progreso
			dismissProgressDialog();

			// If group is formed, we are not the group owner and we are not in the set, we send a brofist
			if (p2pInfo.groupFormed && !p2pInfo.isGroupOwner
					&& !connectedMacSet.contains(p2pInfo.groupOwnerAddress)) {

				String ownMac = null;
				try {
					ownMac = mWifiManager.getConnectionInfo().getMacAddress();
					Log.i(TAG, "MAC: " + ownMac);
				} catch (Exception e) {
					Log.i(TAG, "EXCEPCION QUE QUIZAS ME SOLUCIONE LA PAPELETA");
				}

				String mac = Agent_Alfred.getInstance().getName();
				final Bro myBro = new Bro(Agent_Alfred.getInstance().getMyObject(), mac);
				new SendObject(this, PORT, p2pInfo.groupOwnerAddress.getHostAddress())
						.executeOnExecutor(InitActivity.getInstance().exec, myBro);

				Log.d(TAG, "Brofist sent to group owner: "
						+ p2pInfo.groupOwnerAddress.getHostAddress());

			}

		}
		
	}

	@Override
	public void actionPerformed(Event e) {
		
		if (mEnabled) {

		}
		
	}

	@Override
	public void onFailure(int error) {
		
		switch (error) {
		case 0:
			Log.d(TAG,
					"Operacion FAILED, the operation failed because p2p is UNSUPPORTED on the device");
			break;
		case 1:
			Log.d(TAG, "Operacion FAILED, the operation failed due to an internal ERROR");
			break;
		case 2:
			Log.d(TAG, "Operacion FAILED, the framework is BUSY and unable to service the request");
			break;
		}
		
	}

	@Override
	public void onSuccess() {
		
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
			
		if (mEnabled) {

		}
		
	}


}
