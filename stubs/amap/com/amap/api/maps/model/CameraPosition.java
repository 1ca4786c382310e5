package com.amap.api.maps.model;

/** Stands in for AMap's CameraPosition: where the map looks, how close, and its rotation. */
public class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}
}
