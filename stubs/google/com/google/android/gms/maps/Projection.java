package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stands in for Google Maps' Projection: between the map and the view's pixels, in the Web Mercator
 * projection of 256-pixel tiles (the world is 256 * 2^zoom pixels wide).
 */
public final class Projection {
	private final GoogleMap map;

	Projection(GoogleMap map) {
		this.map = map;
	}

	public VisibleRegion getVisibleRegion() {
		float zoom = map.getCameraPosition().zoom;
		double x = x(map.getCameraPosition().target.longitude, zoom), y = y(map.getCameraPosition().target.latitude, zoom);
		return new VisibleRegion(new LatLngBounds(latLng(x - map.width() / 2.0, y + map.height() / 2.0, zoom),
				latLng(x + map.width() / 2.0, y - map.height() / 2.0, zoom)));
	}

	public Point toScreenLocation(LatLng point) {
		float zoom = map.getCameraPosition().zoom;
		LatLng target = map.getCameraPosition().target;
		return new Point((int) (x(point.longitude, zoom) - x(target.longitude, zoom) + map.width() / 2.0),
				(int) (y(point.latitude, zoom) - y(target.latitude, zoom) + map.height() / 2.0));
	}

	static double x(double longitude, float zoom) {
		return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
	}

	static double y(double latitude, float zoom) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
	}

	static LatLng latLng(double x, double y, float zoom) {
		double size = 256 * Math.pow(2, zoom);
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
	}
}
