package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/** Stands in for AMap's Marker: a point on the map with an icon, a title and an info window. */
public final class Marker {
	private final AMap map;
	final MarkerOptions options;
	LatLng position;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
		this.position = options.position;
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon = icon;
	}

	public void setRotateAngle(float rotateAngle) {
		options.rotateAngle = rotateAngle;
	}

	public void setTitle(String title) {
		options.title = title;
	}

	public String getTitle() {
		return options.title;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		map.removeMarker(this);
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}
}
