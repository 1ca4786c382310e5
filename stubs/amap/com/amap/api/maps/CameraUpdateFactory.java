package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import stubmaps.WebMercator;

/** Stands in for AMap's CameraUpdateFactory: moves to a point, a point and zoom, or to fit bounds. */
public class CameraUpdateFactory {
	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			CameraPosition apply(AMap map) {
				return new CameraPosition(target, map.getCameraPosition().zoom, map.getCameraPosition().bearing);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(AMap map) {
				return new CameraPosition(target, zoom, map.getCameraPosition().bearing);
			}
		};
	}

	/** The largest zoom that shows the bounds with padding pixels to spare on each side. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			CameraPosition apply(AMap map) {
				double west = WebMercator.x(bounds.southwest.longitude, 0), east = WebMercator.x(bounds.northeast.longitude, 0);
				double north = WebMercator.y(bounds.northeast.latitude, 0), south = WebMercator.y(bounds.southwest.latitude, 0);
				double zoom = WebMercator.fitZoom(Math.max(1, map.width() - 2 * padding), Math.max(1, map.height() - 2 * padding),
						west, east, north, south);
				return new CameraPosition(Projection.latLng((west + east) / 2, (north + south) / 2, 0), (float) zoom,
						map.getCameraPosition().bearing);
			}
		};
	}
}
