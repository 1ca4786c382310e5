/*
 * Stateless static conversions between three coordinate systems; every returned array is {lon,
 * lat}. wgs84ToGcj02 computes offsets from two polynomial-and-sine functions of the position
 * relative to 105°E, 35°N. It then converts those offsets to degrees through the ellipsoid's
 * meridian and parallel radii. gcj02ToWgs84 inverts this by repeated forward conversion. The BD-09
 * pair rotates and scales the point about the origin and adds a fixed shift, each method undoing
 * the other.
 */
package geo;

/**
 * Conversions between WGS-84 (GPS), GCJ-02 (the offset system of maps in China) and BD-09 (GCJ-02
 * shifted once more). Each method takes longitude first and returns {lon, lat}. Points outside
 * China have no GCJ-02 offset.
 */
public class CoordinateConverter {
	/**
	 * The semi-major axis in metres and the first eccentricity squared of the Krasovsky 1940
	 * ellipsoid.
	 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static double[] wgs84ToGcj02(double lon, double lat) {
		// A point outside the box, for example lon 2.35 and lat 48.85, comes back unchanged.
		if (outOfChina(lon, lat)) {
			return new double[] { lon, lat };
		}
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// Turns the latitude offset into degrees using the meridian radius of curvature at this
		// latitude.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		// Turns the longitude offset into degrees using the parallel's radius, which shrinks with
		// cos(latitude).
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lon + dLon, lat + dLat };
	}

	/** The inverse of wgs84ToGcj02, found by iteration (well under a centimetre). */
	public static double[] gcj02ToWgs84(double lon, double lat) {
		double[] wgs = { lon, lat };
		// Each pass converts the estimate forward and moves it by the gap to the target. There are
		// always ten passes, with no tolerance check. Outside China the forward step is the
		// identity, so the first pass already returns the input.
		for (int i = 0; i < 10; i++) {
			double[] gcj = wgs84ToGcj02(wgs[0], wgs[1]);
			wgs[0] += lon - gcj[0];
			wgs[1] += lat - gcj[1];
		}
		return wgs;
	}

	public static double[] gcj02ToBd09(double lon, double lat) {
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
		return new double[] { z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006 };
	}

	public static double[] bd09ToGcj02(double lon, double lat) {
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.cos(theta), z * Math.sin(theta) };
	}

	private static boolean outOfChina(double lon, double lat) {
		// The bounds form a rectangle in degrees, so any point inside it gets the offset,
		// including points beyond China's borders.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
