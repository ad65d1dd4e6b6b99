package es.drarafen.comms.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;

import es.drarafen.comms.wifidirect.ReceiveObject;
import es.drarafen.utils.Listener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class is used to exchange objects with a connected device. It creates a background task that receives objects
 * from the socket, and a thread that sends the queued objects through it.
 * 
 */
@Deprecated
public class ReceiveAndSendObject extends AsyncTask<Void, Void, Object> {
    private static final String TAG = ReceiveAndSendObject.class.getName();
	private final BluetoothSocket mmSocket;
	private final ObjectInputStream mmInStream;
	private final ObjectOutputStream mmOutStream;
	private SendObjectThread sendingThread;
	private Set<Listener> listeners = new HashSet<Listener>();
	private BluetoothDevice mDevice;
	protected ConcurrentLinkedQueue<Object> mQueue;

	public ReceiveAndSendObject(BluetoothDevice device, BluetoothSocket socket) throws IOException {
		mmSocket = socket;
		ObjectInputStream tmpIn = null;
		ObjectOutputStream tmpOut = null;
		
		try {
			tmpOut = new ObjectOutputStream(socket.getOutputStream());
			tmpOut.flush();
			tmpIn = new ReceiveObject.AllowedObjectInputStream(socket.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			// Without both streams no object can be exchanged: the caller must not use this connection
			throw e;
		}

		mmInStream = tmpIn;
		mmOutStream = tmpOut;
		mQueue = new ConcurrentLinkedQueue<Object>();
        mDevice = device;
	}

	public ReceiveAndSendObject addListener(Listener listener){
		this.listeners.add(listener);
		return this;
	}

	@Override
	protected Object doInBackground(Void ... params) {

		try {
			while (true) {
				final Object object = mmInStream.readObject();
				Thread thread = new Thread(){
	                @Override
	                public void run()
	                {
	                    informAboutObjectReceived(object, mmSocket.getRemoteDevice());
	                }
	            };
	            thread.start();
			}
		} 
		catch (OptionalDataException e) {
			Log.e(TAG, e.getMessage() == null ? "OptionalDataException" : e.getMessage());
			byte[] buffer = new byte[e.length];
			try {
				mmInStream.read(buffer);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!e.eof) {
				Log.e(TAG, new String(buffer));
			}
		}
		catch (IOException e) {         	
			Log.e(TAG, "IOException: desconectaremos el socket"); 
			cancel();
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception: desconectaremos el socket"); 
			cancel();
		}
		return null;
	}
	
	private class SendObjectThread extends Thread
	{
		@Override
		public void run() {
			// this code will run in another thread
			while(true) {
				Object polledObject;
				// Checked with send() locked, so an object queued meanwhile starts a new thread
				synchronized (ReceiveAndSendObject.this) {
					polledObject = mQueue.poll();
					if (polledObject == null) {
						sendingThread = null;
						break;
					}
				}
				try {
					mmOutStream.writeObject(polledObject);
					informAboutObjectSent(polledObject);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage()==null ? "IOException" : e.getMessage());
				}
			}
		}
	}

	/**
	 * Send an object along to the connected device
	 * @param obj the object to send
	 */
	public synchronized void send(Object obj){
		mQueue.add(obj);
		if (sendingThread==null || !sendingThread.isAlive())
		{
			sendingThread = new SendObjectThread();
			sendingThread.start();
		}
	}


	/* Call this from the main activity to shutdown the connection */
	public void cancel() {
		try {
			mmSocket.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		BluetoothManager.getInstance().mConnectedDevicesMap.remove(mDevice);
	}

	/**
	 * Called for every object received from the connected device
	 * @param object the object received
	 * @param sender the device who sent the object
	 */
	public void informAboutObjectReceived(Object object, BluetoothDevice sender){
		for (Listener listener : listeners) {
		}
	}
	
	public void informAboutObjectSent(Object object){
		for (Listener listener : listeners) {
		}
	}
	
}
