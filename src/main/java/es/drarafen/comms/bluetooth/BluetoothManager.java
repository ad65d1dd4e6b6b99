package es.drarafen.comms.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import es.drarafen.SherlockApp;
import es.drarafen.activities.InitActivity;
import es.drarafen.utils.Event;
import es.drarafen.utils.Listener;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is an enabling/disabling bluetooth class. 
 * ONLY TRY TO FORM A CONNECTED GROUP IF IT IS ENABLED
 */
@Deprecated
public class BluetoothManager extends BroadcastReceiver implements Listener{
	private static final String TAG = BluetoothManager.class.getName();
	private static BluetoothManager mInstance = new BluetoothManager();

	public static final int INTENT_ENABLE_BLUETOOTH = 2;
	protected BluetoothAdapter mBluetoothAdapter;

	public Map<BluetoothDevice, ReceiveAndSendObject> mConnectedDevicesMap = new ConcurrentHashMap<BluetoothDevice, ReceiveAndSendObject>();

	private Boolean mEnabled;
	private IntentFilter mIntentFilter;

	private BluetoothManager() { init(); }

	public static BluetoothManager getInstance() { 
		return mInstance; 
	}

	/**
	 * Must setup all the bluetooth setting elements
	 */
	private void init() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			mEnabled = false; // Device does not support Bluetooth
		}
		else {
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			mIntentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

			if (mBluetoothAdapter.isEnabled())
				setEnabled(true);
			else
				setEnabled(false);
		}
	}

	/**
	 * @param enabled
	 *            Send "true" to enable the manager; if the adapter is off, a form will appear to the user to turn it on. Send "false" to disable
	 *            the manager
	 */
	public void setEnabled(boolean enabled) {
		if (mBluetoothAdapter == null) {
			this.mEnabled = false;
		}
		else if ((this.mEnabled = enabled)) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				InitActivity.getInstance().startActivityForResult(enableBtIntent,INTENT_ENABLE_BLUETOOTH);
			} 
			else {
				SherlockApp.getAppContext().registerReceiver(this, mIntentFilter); // register a broadcast-receiver
				// try to accept clients
				new AcceptConnectionTask(this).executeOnExecutor(InitActivity.getInstance().exec);
			}
		}
		else{
			this.mEnabled = false;
			try {
				SherlockApp.getAppContext().unregisterReceiver(this);
			} catch (Exception ex) {
				Log.e(TAG + "#002",
						ex.getMessage() == null ? "Exception unregistering receiver" : ex.getMessage());
			}
		}
	}


	public boolean isEnabled() {
		return mEnabled;
	}
	/**
	 * Start a new intent requesting this device to be discoverable. Show a form to accept or decline to do so
	 */
	public void setDiscoverable() {
		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60);
		InitActivity.getInstance().startActivity(discoverableIntent);
	}
	/**
	 * Start to find a bluetooth device (which could be latter used to create a connection to it)
	 */
	public void discoverPeers() {
		mBluetoothAdapter.startDiscovery();
	}
	/**
	 * Send an object to a device. If the device is not connected yet, a bluetooth socket is opened to it and
	 * registered to send and receive objects.
	 * @param obj The object to send
	 * @param device The device to send the object to
	 */
	public synchronized void sendObject(Object obj, BluetoothDevice device){
		if (!mConnectedDevicesMap.containsKey(device)) {
			BluetoothSocket tmpSocket = null;
			try {
				tmpSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(BluetoothManager.BLUETOOTH_UUID));
				mBluetoothAdapter.cancelDiscovery(); // If we are trying to connect and mantain a connection cancel the discovery
				tmpSocket.connect();
				if (tmpSocket != null) 
				{
					ReceiveAndSendObject task = new ReceiveAndSendObject(device, tmpSocket).addListener(this);
					this.mConnectedDevicesMap.put(device, task);
					Log.i(TAG, "Connection stablished!");
					task.executeOnExecutor(InitActivity.getInstance().exec);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage() + " while connecting to "
						+ device.getName());
				closeSocket(tmpSocket);
			}
		}

		if (mConnectedDevicesMap.containsKey(device)) {
			mConnectedDevicesMap.get(device).send(obj);
		}
	}
	public static final String BLUETOOTH_UUID = "00001101-0000-1000-8000-00805F9B34FB";

	/**
	 * Close the socket of a failed connection, if it was created
	 */
	private void closeSocket(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// Nothing else to release
			}
		}
	}
	
	public void broadcastToBoundedDevices(Object obj){
		if (mEnabled) {
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			for (BluetoothDevice device : pairedDevices) {
				if (!mConnectedDevicesMap.containsKey(device)) {
					BluetoothSocket tmpSocket = null;
					try {
						tmpSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(BluetoothManager.BLUETOOTH_UUID));
						mBluetoothAdapter.cancelDiscovery(); // If we are trying to connect and mantain a connection cancel the discovery
						tmpSocket.connect();
						if (tmpSocket != null) 
						{
							Log.i(TAG, "Connection stablished!");
							ReceiveAndSendObject task = new ReceiveAndSendObject(device, tmpSocket).addListener(this);
							this.mConnectedDevicesMap.put(device, task);
							task.executeOnExecutor(InitActivity.getInstance().exec);
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage() + " while connecting to "
								+ device.getName());
						closeSocket(tmpSocket);
					}
				}
				if (mConnectedDevicesMap.containsKey(device)) {
					mConnectedDevicesMap.get(device).send(obj);
				}
			}

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// If you turn off Bluetooth, enabled will be setted to false and then received will not do anything. 
		if(mEnabled)
		{
			String action = intent.getAction();
			Log.d(TAG, "Broadcast received [action=" + action + "]");

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				final int mState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (mState) {
				case BluetoothAdapter.STATE_OFF:
					Log.d(TAG, "Bluetooth is NOT enabled");
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					break;
				case BluetoothAdapter.STATE_ON:
					Log.d(TAG, "Bluetooth is enabled"); 
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					break;
				default:
					break;
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (!mBluetoothAdapter.getBondedDevices().contains(device)) {
					Log.i(TAG, "Found new device not bonded: "
							+ device.getName() + ", gonna send him an object to bond");
					// Connecting blocks: do it off the main thread
					InitActivity.getInstance().exec.execute(new Runnable() {
						@Override
						public void run() {
							sendObject("BOUND_TRY", device);
						}
					});
				}
			} else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {

			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Integer boundState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (boundState) {
				case BluetoothDevice.BOND_BONDING:
					Log.i(TAG, "Bonding device " + device.getName() + "...");
					break;
				case BluetoothDevice.BOND_BONDED:
					Log.i(TAG, "Device " + device.getName()
							+ " now bonded!");
					break;
				case BluetoothDevice.BOND_NONE:                     
				case -1:
					break;
				default:                    
					break;
				}
			}
		}
	}

	@Override
	public void actionPerformed(Event e) {
		if(!mEnabled) return;
	}
}
