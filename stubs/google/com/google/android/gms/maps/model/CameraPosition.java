package com.google.android.gms.maps.model;

/** Stands in for Google Maps' CameraPosition: where the map looks, how close, and its bearing. */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float bearing;

	/**
	 * Takes no tilt, unlike Google Maps' CameraPosition, whose constructor takes target, zoom,
	 * tilt and bearing.
	 */
	public CameraPosition(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}
}
