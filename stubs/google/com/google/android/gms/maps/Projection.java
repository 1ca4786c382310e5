package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import stubmaps.WebMercator;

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
		double x = WebMercator.x(map.getCameraPosition().target.longitude, zoom), y = WebMercator.y(map.getCameraPosition().target.latitude, zoom);
		return new VisibleRegion(new LatLngBounds(latLng(x - map.width() / 2.0, y + map.height() / 2.0, zoom),
				latLng(x + map.width() / 2.0, y - map.height() / 2.0, zoom)));
	}

	public Point toScreenLocation(LatLng point) {
		float zoom = map.getCameraPosition().zoom;
		LatLng target = map.getCameraPosition().target;
		// Ignores bearing and tilt, which Google Maps applies to every point.
		return new Point((int) (WebMercator.x(point.longitude, zoom) - WebMercator.x(target.longitude, zoom) + map.width() / 2.0),
				(int) (WebMercator.y(point.latitude, zoom) - WebMercator.y(target.latitude, zoom) + map.height() / 2.0));
	}

	static LatLng latLng(double x, double y, float zoom) {
		return new LatLng(WebMercator.latitude(y, zoom), WebMercator.longitude(x, zoom));
	}
}
