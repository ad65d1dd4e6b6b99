package es.drarafen.comms.wifidirect;

import android.os.AsyncTask;
import android.util.Log;

import es.drarafen.utils.Listener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/**
 * Clase ReceiveObject Esta clase extiende de AsyncTask y describe el
 * comportamiento de un receptor de objetos. En el metodo doInBackground se
 * ejecutara la recepcion del objeto. Mediante el metodo publishProgress se
 * avisara de la finalizacion de recepciones. Finalmente, el metodo onPostExecut
 * indicara el final de la ejecucion. Para comunicar estos hitos a las clases
 * que hayan creado y utilicen el canal de recepcion de objetos se usara el
 * patron observer. Cada observerrecibira notificaciones sobre los eventos
 * lanzados
 * 
 */
@Deprecated
public class ReceiveObject extends AsyncTask<Void, Object, Void> {

	/**
	 * Puerto por el que se recibirán los objetos
	 */
	private final int mPort;

	/**
	 * TAG de los mensajes de log
	 */
	private static final String TAG = "ReceiveObject";

	/**
	 * Lista de listeners al objeto.
	 */
	private Set<Listener> mListeners;

	/**
	 * Constructor de la clase ReceiveObject
	 * 
	 * @param listener
	 *            Listener Listener a este objeto, puede ser null
	 * @param port
	 *            int Puerto en el que se escuchara el objeto remoto
	 */
	public ReceiveObject(Listener listener, int port) {

		mPort = port;
		mListeners = new HashSet<Listener>();
		if (listener != null)
			mListeners.add(listener);

	}

	/**
	 * Metodo para establecer un listener a la ejecucion de esta tarea
	 * 
	 * @param listener
	 *            Listener que atendera los eventos que lanze esta clase
	 */
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Conseguir un lock en los canales de socket
		WiFiDirectManager.getInstance().socketAcquire();
		// Definimos un objeto ServerSocket
		ServerSocket serverSocket = null;
		// Log de comprobacion
		Log.d(TAG, "RECIBIENDO...");
		try {
			// Definimos un objeto ServerSocket que escuchara el puerto mPort
			serverSocket = new ServerSocket(mPort);
			// Definimos un objeto Socket que escuchara al cliente remoto
			Socket serverClient = serverSocket.accept();

			// Definimos un objeto inputStream para recibir informacion de un
			// ObjectOutputStream
			ObjectInputStream inputStream = new ObjectInputStream(serverClient.getInputStream());
			// Leemos el objeto recibido desde el cliente
			Object receivedObject = inputStream.readObject();
			// Log de depuracion
			Log.d(TAG, "RECIBIDO " + receivedObject.hashCode());
			// Creamos un vector de objetos
			Object dummy[] = new Object[2];
			// Asignamos el objeto al primer elemento del objeto
			dummy[0] = receivedObject;
			// Asignamos la direccion inet del cliente remoto al segundo
			// elemento
			dummy[1] = serverClient.getInetAddress();
			// Notificamos a todos los listeners con el objeto dummy por el
			// canal onProgressUpdate
			publishProgress(dummy);
		} catch (IOException e) {
			Log.e(TAG, "IOException: ".toUpperCase() + e.getMessage());
		} catch (ClassNotFoundException e1) {
			Log.e(TAG, "ClassNotFoundException: ".toUpperCase() + e1.getMessage());
		} finally {
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
				}
			}
			// Liberar el lock en los canales de socket
			WiFiDirectManager.getInstance().socketRelease();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		for (Listener l : mListeners)
			;
	};

	@Override
	protected void onPostExecute(Void result) {
		for (Listener l : mListeners)
			;
	}


}
