package es.drarafen.comms.wifidirect;

import android.os.AsyncTask;
import android.util.Log;

import es.drarafen.utils.Listener;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/**
 * Clase SendObject
 * Esta clase se encargara de enviar un objeto. El envio del objeto se realiza mediante 
 * AsyncTask, invocando el metodo doInBackground.
 * 	
 *
 */
@Deprecated
public class SendObject extends AsyncTask<Object, Object, Void>{

	/**
	 * Puerto destino al que va a enviar los objetos
	 */
	private final int mPort;
	/**
	 * Timeout en la conexion de los sockets
	 */
	private final static int SOCKET_TIMEOUT = 5000;
	/**
	 * String con la direccion IP del destinatario
	 */
	private final String mIP;
	/**
	 * TAG para logs
	 */
	private static final String TAG = "SendObject";
	/**
	 * Listeners de esta tarea
	 */
	private Set<Listener> mListeners;
	
	/**
	 * Constructor de la clase SendObject
	 * A este constructor se le paasa un puerto y una IP que seran los destinatario del objeto.
	 * Tambien se le pasa un listener que se notificara de los cambios en este objeto
	 * @param listener Listener Listener a este objeto. Puede ser null
	 * @param port int Puerto de destino para el aviso
	 * @param ip String IP en formato string del destinatario 
	 */
	public SendObject(Listener listener, int port, String ip) {
		
		mPort = port;
		mIP = ip;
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
	protected Void doInBackground(Object... objects) {
		// Conseguir acceso a los canales de socket
		WiFiDirectManager.getInstance().socketAcquire();
		// Crear un objeto socket
		Socket socket = new Socket();
		try {
			// Lo hacemos reutilizable para evitar problemas con el lock del puerto
			socket.setReuseAddress(true);
			// Intentamos conectarnos mediante connect con los parametros 
			// de IP, Puerto y timeout
			socket.connect(new InetSocketAddress(mIP, mPort), SOCKET_TIMEOUT);
			// Creamos un objeto ObjectOutputStream a partir del canal de salida del socket
			OutputStream outputStream = socket.getOutputStream();
			// Definimos un objectOutputStream con el outputStream
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);

			// Para cada uno de los objetos a enviar
			for(Object object: objects){
				// Log de depuracion
				Log.d(TAG, "ENVIANDO " + object.hashCode());
				// Escribimos el objeto en el stream, serealizando este para poder transmitirlo
				objectOutputStream.writeObject(object);
				// Avisar del envio
				publishProgress(object);
			}
			// Cerramos los streams
			objectOutputStream.close();
			outputStream.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			// Cerramos el socket, tambien si el envio ha fallado
			try {
				socket.close();
			} catch (IOException e) {
			}
			// Devolvemos el lock en el acceso al socket
			WiFiDirectManager.getInstance().socketRelease();
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Object... objects) {
		for(Object o: objects)
			for(Listener l: mListeners)
				;
	};

}
