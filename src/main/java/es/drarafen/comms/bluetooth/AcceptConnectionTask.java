package es.drarafen.comms.bluetooth;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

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
	    BluetoothServerSocket tmp;
	    try {
		tmp = mBluetoothManager.mBluetoothAdapter.listenUsingRfcommWithServiceRecord(Agent_Alfred.getInstance().getName(),
		                UUID.fromString(BluetoothManager.BLUETOOTH_UUID));
		mBluetoothManager.mBluetoothAdapter.cancelDiscovery();
		BluetoothSocket socket = tmp.accept();
                
		// One device connect, update progress
		publishProgress(socket);
	    }
	    catch (IOException e) {
		e.printStackTrace();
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
