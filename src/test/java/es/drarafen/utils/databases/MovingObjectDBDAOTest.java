package es.drarafen.utils.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.drarafen.SherlockApp;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Simulator keeps its objects in SQLite and draws what it reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class MovingObjectDBDAOTest {

	@Test
	public void objectsComeBackFromTheDatabase() {
		MovingObjectDBDAO dao = new MovingObjectDBDAO(SherlockApp.getAppContext());
		dao.open();
		dao.deleteAllObjects();
		MovingObject taxi = new MovingObject("Taxi0", "Taxi0", "Taxi",
				new GPSCoordinate(41.6480, -0.8844, 0.0), "phone", "", 10.0, 90.0, "SemanticWeb");
		taxi.setWifiEnabled(true);
		taxi.setInternetEnabled(true);
		MovingObjectDB row = dao.createObject(taxi);

		// The Simulator moves the object, then updates its row
		taxi.setLocation(GPSCoordinate.getDestinationCoordinates(taxi.getLocation(), 0, 0.05));
		row.setLocation(taxi.getLocation());
		dao.updateObject(taxi, row);

		List<MovingObjectDB> rows = dao.getAllObjects();
		assertEquals(1, rows.size());
		MovingObject got = rows.get(0).toMovingObject();
		dao.close();
		assertEquals("Taxi0", got.getName());
		assertEquals("Taxi", got.getType());
		assertEquals("phone", got.getDevice());
		assertEquals("SemanticWeb", got.getOntology());
		assertEquals(10.0, got.getCurrentSpeed(), 0);
		assertEquals(90.0, got.getCurrentDirection(), 0);
		// Coordinates are read back as floats
		assertEquals(taxi.getLocation().getLatitude(), got.getLocation().getLatitude(), 1e-5);
		assertEquals(taxi.getLocation().getLongitude(), got.getLocation().getLongitude(), 1e-5);
		assertTrue(got.isWifiEnabled());
		assertTrue(got.isInternetEnabled());
		assertFalse(got.isTresGEnabled());
		assertFalse(got.isBluetoothEnabled());
	}
}
