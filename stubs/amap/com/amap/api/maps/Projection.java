package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

import stubmaps.WebMercator;

/**
 * Stands in for AMap's Projection: between the map and the view's pixels, in the Web Mercator
 * projection of 256-pixel tiles (the world is 256 * 2^zoom pixels wide).
 */
public final class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	public VisibleRegion getVisibleRegion() {
		float zoom = map.getCameraPosition().zoom;
		double x = WebMercator.x(map.getCameraPosition().target.longitude, zoom), y = WebMercator.y(map.getCameraPosition().target.latitude, zoom);
		return new VisibleRegion(new LatLngBounds(latLng(x - map.width() / 2.0, y + map.height() / 2.0, zoom),
				latLng(x + map.width() / 2.0, y - map.height() / 2.0, zoom)));
	}

	static LatLng latLng(double x, double y, float zoom) {
		return new LatLng(WebMercator.latitude(y, zoom), WebMercator.longitude(x, zoom), false);
	}
}
