package es.drarafen.gps;

import android.location.Location;

import com.google.common.base.MoreObjects;

import es.drarafen.utils.RandomNumberGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for encapsulating a GPS coordinate of the Earth.
 * 
 * @enbrief A class for encapsulating a GPS coordinate
 * 
 */
public class GPSCoordinate implements Serializable {

	private static final long serialVersionUID = -6179827622494047296L;
	/**
	 * The radius of the earth in kilometers.
	 */
	public static final double EarthRadius = 6371.0;
	/**
	 * The latitude of the GPSCoordinate.
	 */
	private Double latitude;
	/**
	 * The longitude of the GPSCoordinate.
	 */
	private Double longitude;
	/**
	 * The altitude of the GPSCoordinate.
	 */
	private Double altitude;

	@Override
	public int hashCode() {
		// the usual implementation
		return ((((latitude.hashCode() + 17) * 31) + longitude.hashCode()) * 13)
				+ altitude.hashCode();
	}

	/**
	 * Constructs a GPSCoordinate with latitude lat, longitude lon and altitude
	 * alt.
	 * 
	 * @param lat
	 *            The latitude.
	 * @param lon
	 *            The longitude.
	 * @param alt
	 *            The altitude.
	 */
	public GPSCoordinate(double lat, double lon, double alt) {
		latitude = lat;
		longitude = lon;
		altitude = alt;
	}

	/**
	 * Copies altitude too, but toLocation does not write it back, so a round trip through Location
	 * loses the altitude.
	 */
	public GPSCoordinate(Location loc) {
		latitude = loc.getLatitude();
		longitude = loc.getLongitude();
		altitude = loc.getAltitude();
	}

	/**
	 * Returns the latitude of this GPSCoordinate.
	 * 
	 * @return The latitude of this GPSCoordinate.
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Returns the longitude of this GPSCoordinate.
	 * 
	 * @return The longitude of this GPSCoordinate.
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * Returns the altitude of this GPSCoordinate.
	 * 
	 * @return The altitude of this GPSCoordinate.
	 */
	public double getAltitude() {
		return altitude;
	}

	public void setLatitude(double l) {
		latitude = l;
	}

	public void setLongitude(double l) {
		longitude = l;
	}

	public void setAltitude(double l) {
		altitude = l;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this.getClass())
				.add("latitude", latitude).add("longitude", longitude)
				.add("altitude", altitude).toString();
	}

	/**
	 * Only latitude and longitude are set; altitude stays at the Location default.
	 */
	public Location toLocation() {
		Location loc = new Location("");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		return loc;
	}

	public String getCoordString() {
		return latitude + ", " + longitude + ", " + altitude;
	}

	/**
	 * A point at a random bearing and a random distance of up to distance kilometres from this
	 * one; the altitude is kept.
	 */
	public GPSCoordinate randomLocation(double distance) {
		GPSCoordinate moved = getDestinationCoordinates(this, Math.random() * 360, Math.random() * distance);
		moved.setAltitude(altitude);
		return moved;
	}

	/**
	 * Inserts a random digit 1-9 at index 6 of the text, e.g. "41.648062" becomes "41.6485062" if
	 * the digit is 5. The text must be at least 6 characters long or substring throws. Index 6
	 * falls at a different decimal place depending on sign and integer digits, e.g. "-0.884409"
	 * inserts after "-0.884", so the size of the shift varies.
	 */
	public double moveRandomAngle(String coordinate) {
		// Inserts a random digit (1-9) after the sixth character of the text
		String aux = coordinate.substring(0, 6);
		int numeroAleatorio = (int) (Math.random() * 9 + 1);
		return Double.parseDouble(aux + numeroAleatorio
				+ coordinate.substring(6));
	}

	/**
	 * Calculates the distance between the coordinate with latitude initialLat
	 * and longitude initialLng and the GPSCoordinate with latitude finalLat and
	 * longitude finalLng using the Haversine formula.
	 * 
	 * @param initialCoordinate
	 *            the first coordinate
	 * @param finalCoordinate
	 *            the second coordinate
	 * @param dec
	 *            not used
	 * @return the distance between the coordinate with latitude initialLat and
	 *         longitude initialLng and the GPSCoordinate with latitude finalLat
	 *         and longitude finalLng.
	 */
	public static double getDistance(GPSCoordinate initialCoordinate,
			GPSCoordinate finalCoordinate, int dec) {
		// Great-circle distance on a sphere in kilometres because EarthRadius is in km; altitude
		// is ignored and dec is never read. Result lies between 0 and about 20015 km (pi times
		// 6371).
		double lat1R = Math.toRadians(initialCoordinate.getLatitude());
		double lon1R = Math.toRadians(initialCoordinate.getLongitude());
		double lat2R = Math.toRadians(finalCoordinate.getLatitude());
		double lon2R = Math.toRadians(finalCoordinate.getLongitude());

		double deltaLatR = lat2R - lat1R;
		double deltaLonR = lon2R - lon1R;

		double a = Math.sin(deltaLatR / 2.0) * Math.sin(deltaLatR / 2.0)
				+ Math.cos(lat1R) * Math.cos(lat2R) * Math.sin(deltaLonR / 2.0)
				* Math.sin(deltaLonR / 2.0);
		double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));

		double distance = EarthRadius * c;
		return distance;
	}

	public static double getInitialBearingTwoPoints(
			GPSCoordinate initialCoordinate, GPSCoordinate finalCoordinate) {

		double lat1 = Math.toRadians(initialCoordinate.getLatitude());
		double lat2 = Math.toRadians(finalCoordinate.getLatitude());
		double dLon = Math.toRadians(finalCoordinate.getLongitude()
				- initialCoordinate.getLongitude());

		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
				* Math.cos(lat2) * Math.cos(dLon);

		double brng = Math.atan2(y, x);
		// atan2 gives -180..180 degrees; adding 360 and taking the remainder maps it to [0, 360),
		// e.g. -90 becomes 270.
		return (Math.toDegrees(brng) + 360) % 360;
	}

	/**
	 * brng is in degrees clockwise from north (negative values work), dist in kilometres. The
	 * result always has altitude 0.
	 */
	public static GPSCoordinate getDestinationCoordinates(
			GPSCoordinate initialCoordinate, double brng, double dist) {

		// angular distance
		dist /= EarthRadius;
		double lat1 = Math.toRadians(initialCoordinate.getLatitude());
		double lon1 = Math.toRadians(initialCoordinate.getLongitude());
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(dist) + Math.cos(lat1)
				* Math.sin(dist) * Math.cos(Math.toRadians(brng)));
		double lon2 = lon1
				+ Math.atan2(Math.sin(Math.toRadians(brng)) * Math.sin(dist)
						* Math.cos(lat1),
						Math.cos(dist) - Math.sin(lat1) * Math.sin(lat2));
		// normalise to -PI..+PI
		lon2 = (lon2 + 3 * Math.PI) % (2 * Math.PI) - Math.PI;
		return new GPSCoordinate(Math.toDegrees(lat2), Math.toDegrees(lon2),
				0.0);
	}

	public static GPSCoordinate getRandomPoint(GPSCoordinate initialCoordinate,
			GPSCoordinate finalCoordinate) {
		// Get distance between points
		double d = getDistance(initialCoordinate, finalCoordinate, 4);
		// Get initial angle between points
		double brng = getInitialBearingTwoPoints(initialCoordinate,
				finalCoordinate);
		// The point lies on the great circle from initialCoordinate towards finalCoordinate, at a
		// random fraction of their distance.
		double dist = d * RandomNumberGenerator.getInstance().nextDouble();

		// Get coordinates of destination
		return getDestinationCoordinates(initialCoordinate, brng, dist);
	}

	/**
	 * Function that execute quickhull algorithm in a coordinate cloud
	 * 
	 * @param nube
	 *            a coordinate cloud without complexity or size restrictions
	 * @return a coordinate cloud with the convex hull of the cloud sent
	 *         (sorted)
	 */
	public static List<GPSCoordinate> quickHull(List<GPSCoordinate> nube) {
		// Latitude is the x axis and longitude the y axis throughout the hull code. On an empty
		// list the two infinite start values are returned. With one point it appears twice.
		List<GPSCoordinate> cerradura = new ArrayList<GPSCoordinate>();
		GPSCoordinate min_x = new GPSCoordinate(Double.POSITIVE_INFINITY,
				Double.POSITIVE_INFINITY, 0f);
		GPSCoordinate max_x = new GPSCoordinate(Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY, 0f);
		List<GPSCoordinate> S1, S2;

		for (GPSCoordinate aux : nube) {
			if (aux.getLatitude() < min_x.getLatitude())
				min_x = aux;
			if (aux.getLatitude() > max_x.getLatitude())
				max_x = aux;
		}

		S1 = puntosLado(min_x, max_x, nube);
		S2 = puntosLado(max_x, min_x, nube);

		// Order matters: min_x, the chain left of min_x to max_x, max_x, then the chain back, so
		// the hull comes out sorted around its outline.
		cerradura.add(min_x);
		cerradura.addAll(findHull(min_x, max_x, S1));
		cerradura.add(max_x);
		cerradura.addAll(findHull(max_x, min_x, S2));

		return cerradura;
	}

	private static List<GPSCoordinate> findHull(GPSCoordinate a,
			GPSCoordinate b, List<GPSCoordinate> S) {
		List<GPSCoordinate> cerradura = new ArrayList<GPSCoordinate>();

		if (!S.isEmpty()) {
			GPSCoordinate c;
			List<GPSCoordinate> A = new ArrayList<GPSCoordinate>();
			List<GPSCoordinate> B = new ArrayList<GPSCoordinate>();

			c = puntosMayorArea(a, b, S);

			// Calculate a->c and c->b
			A = puntosLado(a, c, S);
			B = puntosLado(c, b, S);

			cerradura.addAll(findHull(a, c, A));
			cerradura.add(c);
			cerradura.addAll(findHull(c, b, B));
		}

		return cerradura;
	}

	private static List<GPSCoordinate> puntosLado(GPSCoordinate a,
			GPSCoordinate b, List<GPSCoordinate> S) {
		List<GPSCoordinate> subset = new ArrayList<GPSCoordinate>();

		for (GPSCoordinate aux : S) {
			if (isLeft(a, b, aux) > 0) {
				// equals is not overridden, so a and b are excluded by reference only; another
				// object with the same coordinates is kept. Points on the line (isLeft 0) are
				// dropped.
				if (!aux.equals(a) && !aux.equals(b))
					subset.add(aux);
			}
		}

		return subset;
	}

	private static double isLeft(GPSCoordinate P0, GPSCoordinate P1,
			GPSCoordinate P2) {
		// Twice the signed area of the triangle P0, P1, P2; positive when P2 lies to the left of
		// P0 to P1.
		return (((P1.getLatitude() - P0.getLatitude()) * (P2.getLongitude() - P0
				.getLongitude())) - ((P2.getLatitude() - P0.getLatitude()) * (P1
				.getLongitude() - P0.getLongitude())));
	}

	private static GPSCoordinate puntosMayorArea(GPSCoordinate a,
			GPSCoordinate b, List<GPSCoordinate> S) {
		GPSCoordinate punto = null;
		// Double.MIN_VALUE is the smallest positive double, so only points with a positive area
		// can be chosen. Every point puntosLado(a, b) kept has one, so the result is not null for
		// a non-empty S built that way.
		double area = Double.MIN_VALUE;
		double area_aux;

		for (GPSCoordinate aux : S) {
			area_aux = determinante(a, b, aux);
			if (area_aux > area) {
				area = area_aux;
				punto = aux;
			}
		}

		return punto;
	}

	private static double determinante(GPSCoordinate p1, GPSCoordinate p2,
			GPSCoordinate p3) {
		// Same value as isLeft(p1, p2, p3), written out term by term; the largest value is the
		// point farthest from line a-b.
		double det = (p2.getLongitude() * p3.getLatitude())
				+ (p1.getLongitude() * p2.getLatitude())
				+ (p1.getLatitude() * p3.getLongitude());
		return ((p1.getLatitude() * p2.getLongitude())
				+ (p2.getLatitude() * p3.getLongitude()) + (p1
				.getLongitude() * p3.getLatitude()))
				- det;
	}

	public static boolean isIN(GPSCoordinate upperLeft,
			GPSCoordinate lowerRight, GPSCoordinate p) {
		// Inclusive box test: upperLeft has the larger latitude and smaller longitude. A box
		// crossing longitude 180 never matches.
		return p.getLatitude() >= lowerRight.getLatitude()
				&& p.getLatitude() <= upperLeft.getLatitude()
				&& p.getLongitude() <= lowerRight.getLongitude()
				&& p.getLongitude() >= upperLeft.getLongitude();
	}

	/**
	 * This function calculates the mid point between 2 given points
	 */
	public static GPSCoordinate midPoint(GPSCoordinate initialCoordinate,
			GPSCoordinate finalCoordinate) {

		double lat1R = Math.toRadians(initialCoordinate.getLatitude());
		double lon1R = Math.toRadians(initialCoordinate.getLongitude());
		double lat2R = Math.toRadians(finalCoordinate.getLatitude());
		double deltaLongR = Math.toRadians(finalCoordinate.getLongitude()
				- initialCoordinate.getLongitude());

		double Bx = Math.cos(lat2R) * Math.cos(deltaLongR);
		double By = Math.cos(lat2R) * Math.sin(deltaLongR);

		double latMidR = Math.atan2(Math.sin(lat1R) + Math.sin(lat2R),
				Math.sqrt((Math.cos(lat1R) + Bx) * (Math.cos(lat1R) + Bx)
						+ By * By));
		double lonMidR = lon1R + Math.atan2(By, Math.cos(lat1R) + Bx);

		lonMidR = (lonMidR + 3 * Math.PI) % (2 * Math.PI) - Math.PI;

		return new GPSCoordinate(Math.toDegrees(latMidR),
				Math.toDegrees(lonMidR), 0);
	}

	public static boolean isInsideCircle(GPSCoordinate initialCoordinate,
			GPSCoordinate destinationCoordinate, double rad) {
		// rad is in kilometres, matching getDistance; a point exactly on the edge counts as
		// inside.
		double d1 = getDistance(initialCoordinate, destinationCoordinate, 4);
		return Math.abs(d1) <= rad;
	}

	public static void main(String[] args) {
		GPSCoordinate initialC = new GPSCoordinate(41.6480624879658,
				-0.884409684304956, 0f);
		GPSCoordinate finalC = new GPSCoordinate(41.68435833333333,
				-0.8885833333333333, 0f);
		System.out.println("GPSFINAL1: "
				+ getDestinationCoordinates(initialC, 45, 1.0 / 8)
						.toString());
		System.out.println("GPSFINAL2: "
				+ getDestinationCoordinates(initialC, -135, 1.0 / 8)
						.toString());
		System.out
				.println("DISTANCIA: " + GPSCoordinate.getDistance(initialC,
						finalC, 4));
		double d = GPSCoordinate.getDistance(initialC, finalC, 4);
		double brng = getInitialBearingTwoPoints(initialC, finalC);
		System.out.println("BEARING: " + brng);
		double dist = Math.random() * d;
		System.out.println("GPSFINAL: "
				+ GPSCoordinate.getDestinationCoordinates(initialC, brng, dist)
						.toString());
		dist = Math.random() * d;
		System.out.println("GPSFINAL: "
				+ GPSCoordinate.getDestinationCoordinates(initialC, brng, dist)
						.toString());
		dist = Math.random() * d;
		System.out.println("GPSFINAL: "
				+ GPSCoordinate.getDestinationCoordinates(initialC, brng, dist)
						.toString());
	}
}
