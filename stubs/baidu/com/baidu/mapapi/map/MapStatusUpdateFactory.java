package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

import stubmaps.WebMercator;

/** Stands in for Baidu's MapStatusUpdateFactory: a new status, a new zoom, or the view fitted to bounds. */
public final class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(final MapStatus status) {
		return new MapStatusUpdate() {
			MapStatus apply(BaiduMap map) {
				MapStatus current = map.getMapStatus();
				return new MapStatus(status.target != null ? status.target : current.target,
						Float.isNaN(status.zoom) ? current.zoom : status.zoom, current.rotate, null);
			}
		};
	}

	public static MapStatusUpdate zoomTo(final float zoom) {
		return new MapStatusUpdate() {
			MapStatus apply(BaiduMap map) {
				MapStatus current = map.getMapStatus();
				return new MapStatus(current.target, zoom, current.rotate, null);
			}
		};
	}

	/** The largest zoom that shows the bounds. */
	public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
		return new MapStatusUpdate() {
			MapStatus apply(BaiduMap map) {
				double west = WebMercator.x(bounds.southwest.longitude, 0), east = WebMercator.x(bounds.northeast.longitude, 0);
				double north = WebMercator.y(bounds.northeast.latitude, 0), south = WebMercator.y(bounds.southwest.latitude, 0);
				double zoom = WebMercator.fitZoom(map.width(), map.height(), west, east, north, south);
				return new MapStatus(BaiduMap.latLng((west + east) / 2, (north + south) / 2, 0), (float) zoom, map.getMapStatus().rotate, null);
			}
		};
	}
}
