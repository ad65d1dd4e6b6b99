package es.drarafen.comms.bluetooth;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;

import es.drarafen.activities.InitActivity;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.utils.Listener;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@Deprecated
public class AcceptConnectionTask extends AsyncTask<Void, BluetoothSocket, BluetoothSocket>
{
    private static final String TAG = AcceptConnectionTask.class.getName();
    private final BluetoothManager mBluetoothManager;
    private Set<Listener> mListeners;
    
    public AcceptConnectionTask(BluetoothManager manager) {
	this.mBluetoothManager = manager;
	this.mListeners = new HashSet<Listener>();
	mListeners.add(manager);
    }
    
    public void addListener(Listener listener) {
	mListeners.add(listener);
    }

    @Override
    protected BluetoothSocket doInBackground(Void ... params) {
	while (true) {
	    BluetoothServerSocket tmp = null;
	    try {
		tmp = mBluetoothManager.mBluetoothAdapter.listenUsingRfcommWithServiceRecord(Agent_Alfred.getInstance().getName(),
		                UUID.fromString(BluetoothManager.BLUETOOTH_UUID));
		mBluetoothManager.mBluetoothAdapter.cancelDiscovery();
		BluetoothSocket socket = tmp.accept();
		// Release the channel, so the next iteration can listen on it again
		tmp.close();

		// Keep the connection to send and receive objects, as BluetoothManager does with the devices it connects to
		try {
		    ReceiveAndSendObject task = new ReceiveAndSendObject(socket.getRemoteDevice(), socket).addListener(mBluetoothManager);
		    mBluetoothManager.mConnectedDevicesMap.put(socket.getRemoteDevice(), task);
		    task.executeOnExecutor(InitActivity.getInstance().exec);
		}
		catch (IOException e) {
		    Log.e(TAG, e.getMessage() + " while opening the connection of " + socket.getRemoteDevice().getName());
		    socket.close();
		}
                
		// One device connect, update progress
		publishProgress(socket);
	    }
	    catch (IOException e) {
		e.printStackTrace();
		if (tmp != null) {
		    try {
			tmp.close();
		    }
		    catch (IOException ex) {
			// Nothing else to release
		    }
		}
		// Listening fails (e.g. the adapter is off): stop, enabling the manager starts a new task
		return null;
	    }
	}
    }
    
    @Override
    protected void onProgressUpdate(BluetoothSocket ... sockets) {
	for (@SuppressWarnings("unused") Listener listener : mListeners) {
	}
    }
    
    @Override
    protected void onPostExecute(BluetoothSocket result) {
	for (@SuppressWarnings("unused") Listener listener : mListeners) {
	}
    }
        
   
}
