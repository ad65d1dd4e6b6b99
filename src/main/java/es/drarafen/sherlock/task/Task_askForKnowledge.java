package es.drarafen.sherlock.task;

import android.os.AsyncTask;
import android.util.Log;

import es.drarafen.comms.alljoyn.AllJoynManager;
import es.drarafen.utils.Listener;

/**
 * Sends a message with no receivers every 20 seconds.
 * This should make somebody send me back with some knowledge in order to update my polystore.
 * @see es.drarafen.comms.alljoyn.AllJoynManager#broadcastObject
 */
@Deprecated
public class Task_askForKnowledge extends AsyncTask<Void, String, Void>{

	private static final String TAG = Task_askForKnowledge.class.getName();

	/**
	 * The listener we have to notify when we do something
	 */
	private Listener mListener;

	/**
	 * Are we still retrieving information?
	 */
	private volatile Boolean keepRetrieving = true;
	
	public Task_askForKnowledge(Listener listener) {
		super();
		this.mListener = listener;
	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			
			while(keepRetrieving){
				// The sleep comes before the broadcast, so the first request goes out 20 seconds
				// after start.
				Thread.sleep(20000);
				AllJoynManager.getInstance().broadcastObject("REQUEST_KNOWLEDGE");
			}
		}
		catch (Exception e)
		{
			// Any exception, including an interrupt during sleep, ends the loop for good.
			Log.e(TAG,"Exception while broadcasting a <REQUEST_KNOWLEDGE>",e);
		}


		return null;
	}
	
	/**
	 * Stop receiving objects
	 */
	public void stop(){
		// Takes effect only when the loop next checks the flag, which can be up to 20 seconds
		// later.
		keepRetrieving = false;
	}
	

}
