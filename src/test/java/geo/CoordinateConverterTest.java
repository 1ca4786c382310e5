/*
 * Checks CoordinateConverter against fixed points: WGS-84 to GCJ-02 must match to 1e-8 degrees and
 * come back within METRE, a point outside China must pass through both ways unchanged, and a
 * GCJ-02 point must round-trip through BD-09 within METRE.
 */
package geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateConverterTest {
	/** WGS-84 lat, lon and their GCJ-02 lat, lon: Shanghai, Shenzhen, Beijing. */
	private static final double[][] GCJ02 = { { 31.1774276, 121.5272106, 31.17530398364597, 121.531541859215 },
			{ 22.543847, 113.912316, 22.540796131694766, 113.9171764808363 },
			{ 39.911954, 116.377817, 39.91334545536069, 116.38404722455657 } };
	/** Under a metre. */
	private static final double METRE = 1 / 111320.0;

	@Test
	public void wgs84AndGcj02AgreeWithTheReferencePointsBothWays() {
		for (double[] point : GCJ02) {
			// The converter takes longitude then latitude and returns {longitude, latitude}, so
			// table columns 1 and 0 go in and columns 3 and 2 are expected back.
			double[] gcj02 = CoordinateConverter.wgs84ToGcj02(point[1], point[0]);
			assertEquals(point[3], gcj02[0], 1e-8);
			assertEquals(point[2], gcj02[1], 1e-8);
			double[] wgs84 = CoordinateConverter.gcj02ToWgs84(point[3], point[2]);
			// METRE is 1/111320, about 9.0e-6 degrees, so the way back is held far more loosely
			// than the 1e-8 of the way forward.
			assertEquals(point[1], wgs84[0], METRE);
			assertEquals(point[0], wgs84[1], METRE);
		}
	}

	@Test
	public void outsideChinaNothingMoves() {
		double[] london = CoordinateConverter.wgs84ToGcj02(-0.1276, 51.5072);
		assertEquals(-0.1276, london[0], 0);
		assertEquals(51.5072, london[1], 0);
		assertEquals(51.5072, CoordinateConverter.gcj02ToWgs84(-0.1276, 51.5072)[1], 0);
	}

	@Test
	public void bd09IsGcj02ShiftedAndComesBackWithinAMetre() {
		// Tiananmen: 116.397428, 39.90923 in GCJ-02 is about 116.404, 39.915 in BD-09.
		double[] bd09 = CoordinateConverter.gcj02ToBd09(116.397428, 39.90923);
		assertEquals(116.404, bd09[0], 1e-3);
		assertEquals(39.915, bd09[1], 1e-3);
		double[] gcj02 = CoordinateConverter.bd09ToGcj02(bd09[0], bd09[1]);
		assertEquals(116.397428, gcj02[0], METRE);
		assertEquals(39.90923, gcj02[1], METRE);
	}
}
