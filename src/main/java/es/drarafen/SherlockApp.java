package es.drarafen;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * The application: gives the classes that have no context of their own the application context,
 * and shows toasts from any thread.
 */
public class SherlockApp extends Application {

	private static final String TAG = SherlockApp.class.getName();

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}

	/**
	 * Shows a toast on the main thread, whichever thread calls it.
	 */
	public static void toast(final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
