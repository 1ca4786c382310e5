package com.google.android.gms.maps.model;

/** Stands in for Google Maps' VisibleRegion: the part of the map the view shows. */
public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	/**
	 * Takes only the bounds, where Google Maps' VisibleRegion also takes and keeps the four corner
	 * points.
	 */
	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
