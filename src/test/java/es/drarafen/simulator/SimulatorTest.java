package es.drarafen.simulator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import es.drarafen.activities.InitActivity;
import es.drarafen.objects.MovingObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimulatorTest {

	@Test
	public void simulatedObjectsMoveEverySecond() {
		Robolectric.buildActivity(InitActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		List<MovingObject> before = Simulator.getInstance().getAllObjects();
		assertEquals(10, before.size());
		for (MovingObject o : before)
			assertTrue(Arrays.asList("Taxi", "Bus", "Shuttle", "Tuktuk", "Researcher").contains(o.getType()));

		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<MovingObject> after = Simulator.getInstance().getAllObjects();
		int moved = 0;
		for (int i = 0; i < before.size(); i++) {
			assertEquals(before.get(i).getName(), after.get(i).getName());
			if (before.get(i).getLocation().getLatitude() != after.get(i).getLocation().getLatitude())
				moved++;
		}
		assertTrue(moved > 0);
	}
}
