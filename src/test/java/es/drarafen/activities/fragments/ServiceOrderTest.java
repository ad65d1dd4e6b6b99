/*
 * Checks that the services offered for a clicked point are narrowed by identity and listed by
 * label. The two TransportService entities differ only in label, yet retainAll keeps one, with the
 * label from the set being narrowed. The arguments built by ServiceFragment.newInstance are
 * written to a Parcel and read back. The list is then checked in label order, and a new
 * ServiceFragment is created from the restored arguments.
 */
package es.drarafen.activities.fragments;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import es.drarafen.semantic.Entidad;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceOrderTest {

	private static final String NS = "http://sherlock.example/onto#";

	@Test
	public void servicesAreNarrowedByIriAndListedByLabel() {
		Set<Entidad> ofType = new HashSet<Entidad>(Arrays.asList(new Entidad(NS + "SendMail", "Send mail"),
				new Entidad(NS + "TransportService", "Bus or taxi"), new Entidad(NS + "CallTaxi", "Call a taxi")));
		// Agent_URM keeps the services of the clicked type that the profile also offers
		ofType.retainAll(new HashSet<Entidad>(Arrays.asList(new Entidad(NS + "CallTaxi", "Call a taxi"),
				new Entidad(NS + "TransportService", "Transport"))));

		Bundle args = ServiceFragment.newInstance("URM_1", ofType, "coordinates", "").getArguments();
		// The arguments travel through a parcel when the dialog is restored
		Parcel parcel = Parcel.obtain();
		// setDataPosition(0) rewinds before reading, and readBundle is given Entidad's class
		// loader so it can rebuild the Parcelables.
		args.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(Entidad.class.getClassLoader());
		parcel.recycle();
		Parcelable[] listed = restored.getParcelableArray(ServiceFragment.EXTRA_OBJECTLIST);

		assertEquals(2, listed.length);
		// The list is ordered by label: "Bus or taxi" comes before "Call a taxi", though its IRI
		// part TransportService sorts after CallTaxi.
		assertEquals("Bus or taxi", ((Entidad) listed[0]).getLabel());
		assertEquals("Call a taxi", ((Entidad) listed[1]).getLabel());
		// getFragment returns the part of the IRI after the '#' that ends NS.
		assertEquals("CallTaxi", ((Entidad) listed[1]).getFragment());
		assertEquals(NS + "CallTaxi", ((Entidad) listed[1]).getIRI());

		// The dialog made again with those arguments reads them
		ServiceFragment again = new ServiceFragment();
		again.setArguments(restored);
		// Passes if onCreate reads the restored arguments without throwing.
		again.onCreate(null);
	}
}
