package geo;

/**
 * Distances and bearings on the earth's surface, from latitude and longitude in degrees.
 */
public class GeoUtils {
	/**
	 * The WGS-84 equatorial radius, used as a sphere's; results differ slightly from distances on
	 * the ellipsoid.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	/** The great-circle distance in metres. */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double phi1 = Math.toRadians(lat1), phi2 = Math.toRadians(lat2);
		double dPhi = phi2 - phi1, dLambda = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
		// min keeps rounding from pushing asin's argument over 1, which gives NaN, near antipodal
		// points.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** The initial bearing from the first point to the second, in degrees clockwise from north, 0 to 360. */
	public static double getBearing(double lat1, double lon1, double lat2, double lon2) {
		double phi1 = Math.toRadians(lat1), phi2 = Math.toRadians(lat2);
		double dLambda = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dLambda) * Math.cos(phi2);
		double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLambda);
		// atan2 gives -180 to 180; -90 becomes 270. Equal points give 0.
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}
}
