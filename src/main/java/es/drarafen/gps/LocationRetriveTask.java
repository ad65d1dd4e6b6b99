/*
 * Polls a LocationRetrievalManager through a Handler on the creating thread, requesting a location
 * every interval milliseconds for the given callback; polling starts in the constructor.
 */
package es.drarafen.gps;

import android.content.Context;
import android.os.Handler;

public class LocationRetriveTask {
	private LocationRetrievalManager localizador;
	private Handler m_handler;
	private int m_interval;

	private LocationRetrievalManager.LocationResult resultadoLocalizacion;
	private Context context;

	public LocationRetriveTask(int interval,
			LocationRetrievalManager.LocationResult lr, Context context) {
		m_interval = interval;
		this.context = context;
		localizador = new LocationRetrievalManager();
		resultadoLocalizacion = lr;

		m_handler = new Handler();
		startRepeatingTask();
	}

	/**
	 * Each run requests a location and then posts itself again, looping until stopRepeatingTask
	 * removes the pending post.
	 */
	private Runnable m_statusChecker = new Runnable() {
		@Override
		public void run() {
			localizador.getLocation(context, resultadoLocalizacion);
			m_handler.postDelayed(m_statusChecker, m_interval);
		};

	};

	public void startRepeatingTask() {
		m_statusChecker.run();
	}

	public void stopRepeatingTask() {
		m_handler.removeCallbacks(m_statusChecker);
	}

}
