package es.drarafen.simulator;

import static org.junit.Assert.assertEquals;

import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DijkstraTest {

	private static final GPSCoordinate HOME = new GPSCoordinate(41.6480, -0.8844, 0.0);

	/** An object kmNorth kilometres north of HOME */
	private static MovingObject object(String name, double kmNorth, boolean wifi, boolean internet) {
		MovingObject o = new MovingObject(name, name, "Taxi",
				GPSCoordinate.getDestinationCoordinates(HOME, 0, kmNorth), "", "", 0.0, 0.0, "");
		o.setWifiEnabled(wifi);
		o.setInternetEnabled(internet);
		return o;
	}

	@Test
	public void objectsReachedThroughAChain() {
		MovingObject user = object("user", 0, true, false);
		MovingObject near = object("near", 0.3, true, false);
		// 0.6 km from the user, beyond Wi-Fi range, but 0.3 km from near
		MovingObject relayed = object("relayed", 0.6, true, false);
		MovingObject far = object("far", 5, true, false);
		// Internet links at any distance, but only between two objects that both have it
		MovingObject online = object("online", 50, false, true);

		List<MovingObject> reached = Dijkstra.calculatePathObjects(
				Arrays.asList(far, relayed, online, near), user);
		assertEquals(Arrays.asList(relayed, near), reached);

		user.setInternetEnabled(true);
		reached = Dijkstra.calculatePathObjects(Arrays.asList(far, relayed, online, near), user);
		assertEquals(Arrays.asList(relayed, online, near), reached);
	}
}
