/*
 * Checks getDistance in metres, zero for equal points and the same in both directions, and
 * getBearing at the four compass directions.
 */
package geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoUtilsTest {
	@Test
	public void distanceIsInMetresAlongTheGreatCircle() {
		// One degree of latitude along a meridian is about 111319.5 m, here to within 1 m.
		assertEquals(111319.5, GeoUtils.getDistance(22.0, 114.0, 23.0, 114.0), 1);
		assertEquals(0, GeoUtils.getDistance(22.5, 114.05, 22.5, 114.05), 1e-6);
		assertEquals(GeoUtils.getDistance(22.5, 114.0, 22.6, 114.2), GeoUtils.getDistance(22.6, 114.2, 22.5, 114.0), 1e-6);
	}

	@Test
	public void bearingRunsClockwiseFromNorth() {
		assertEquals(0, GeoUtils.getBearing(22.0, 114.0, 23.0, 114.0), 1e-6);
		assertEquals(90, GeoUtils.getBearing(0, 114.0, 0, 115.0), 1e-6);
		assertEquals(180, GeoUtils.getBearing(23.0, 114.0, 22.0, 114.0), 1e-6);
		assertEquals(270, GeoUtils.getBearing(0, 115.0, 0, 114.0), 1e-6);
	}
}
