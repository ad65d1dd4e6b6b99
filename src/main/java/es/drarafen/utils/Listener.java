package es.drarafen.utils;

/**
 * Callback for events delivered through addListener registrations, run on the thread that fires
 * the event.
 */
public interface Listener {

	/** Inform a listener about an event
	 * @param event
	 */
	void actionPerformed(Event event);
}
