package es.drarafen.comms.wifidirect;

import android.os.AsyncTask;
import android.util.Log;

import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;
import es.drarafen.utils.Listener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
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
	 * Clases que envian los pares (un Bro con su MovingObject): solo estas se
	 * deserializan
	 */
	private static final Set<String> ALLOWED_CLASSES = new HashSet<String>(Arrays.asList(
			Bro.class.getName(), MovingObject.class.getName(), GPSCoordinate.class.getName(),
			Double.class.getName(), Number.class.getName()));

	/**
	 * ObjectInputStream que solo resuelve las clases de ALLOWED_CLASSES
	 */
	public static class AllowedObjectInputStream extends ObjectInputStream {

		public AllowedObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			if (!ALLOWED_CLASSES.contains(desc.getName()))
				throw new InvalidClassException(desc.getName(), "clase no permitida");
			return super.resolveClass(desc);
		}
	}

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
			// Atendemos a los clientes remotos uno tras otro hasta que se cancele la tarea
			while (!isCancelled()) {
				// Definimos un objeto Socket que escuchara al cliente remoto
				Socket serverClient = serverSocket.accept();
				try {
					// Definimos un objeto inputStream para recibir informacion de un
					// ObjectOutputStream, que solo admite las clases que envian los pares
					ObjectInputStream inputStream = new AllowedObjectInputStream(serverClient.getInputStream());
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
					// Cerramos el socket del cliente y su stream
					serverClient.close();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException: ".toUpperCase() + e.getMessage());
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
