package stubmaps;

/**
 * For the map SDK stand-ins (stubs/amap, stubs/baidu, stubs/google): the Web Mercator projection
 * of 256-pixel tiles they all place the camera and the view's pixels in (the world is
 * 256 * 2^zoom pixels wide), and the zoom that fits a span to a view.
 */
public final class WebMercator {
	private WebMercator() {
	}

	public static double x(double longitude, double zoom) {
		return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
	}

	public static double y(double latitude, double zoom) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
	}

	public static double latitude(double y, double zoom) {
		double size = 256 * Math.pow(2, zoom);
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
	}

	public static double longitude(double x, double zoom) {
		double size = 256 * Math.pow(2, zoom);
		return x / size * 360 - 180;
	}

	/**
	 * The largest zoom at which the span from west to east and north to south (pixels at zoom 0)
	 * fits width by height pixels.
	 */
	public static double fitZoom(double width, double height, double west, double east, double north, double south) {
		return Math.min(Math.log(width / Math.max(east - west, 1e-9)), Math.log(height / Math.max(south - north, 1e-9))) / Math.log(2);
	}
}
