package es.drarafen.utils.webservices;

import java.util.ArrayList;

/**
 * Arrivals of a bus stop, as Gson reads them from the bus stop information service:
 * {"id": 123, "items": [["21", "3 min"], ["32", "7 min"]]}, each item a line and its arrival.
 */
public class ZGZBusStopInfo {

	private int id;
	private ArrayList<ArrayList<String>> items = new ArrayList<ArrayList<String>>();

	public ZGZBusStopInfo setID(int id) {
		this.id = id;
		return this;
	}

	public ArrayList<ArrayList<String>> getItems() {
		return items;
	}
}
