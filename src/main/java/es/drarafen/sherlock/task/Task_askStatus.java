/*
 * Background loop that broadcasts STATUS_ASK through AllJoynManager every 3000 ms until stop()
 * clears the flag or an exception ends it.
 */
package es.drarafen.sherlock.task;

import android.os.AsyncTask;
import android.util.Log;

import es.drarafen.comms.alljoyn.AllJoynManager;
import es.drarafen.utils.Listener;

public class Task_askStatus extends AsyncTask<Void, String, Void>{

	private static final String TAG = Task_askStatus.class.getName();

	/**
	 * The listener we have to notify when we do something
	 */
	private Listener mListener;

	/**
	 * Are we still retrieving information?
	 */
	private volatile Boolean keepRetrieving = true;
	
	public Task_askStatus(Listener listener) {
		super();
		this.mListener = listener;
	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			
			while(keepRetrieving){
				// Sleeping first delays the first ask by 3000 ms, and a stop() during the sleep
				// still lets one more broadcast out.
				Thread.sleep(3000);
				AllJoynManager.getInstance().broadcastObject("STATUS_ASK");
			}
		}
		catch (Exception e)
		{
			// Falls back to a fixed text when the exception has no message.
			Log.e(TAG,e.getMessage()==null?"Exception while broadcasting an <STATUS_ASK>":e.getMessage(),e);
		}
		
		return null;
	}
	
	/**
	 * Stop receiving objects
	 */
	public void stop(){
		keepRetrieving = false;
	}
	

}
