package com.amap.api.maps.model;

/** Stands in for AMap's VisibleRegion: the part of the map the view shows. */
public class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
