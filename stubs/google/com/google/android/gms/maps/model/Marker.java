package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** Stands in for Google Maps' Marker: a point on the map with an icon, a title and an info window. */
public final class Marker {
	private final GoogleMap map;
	final MarkerOptions options;
	private LatLng position;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
		this.position = options.position;
	}

	/**
	 * Unlike Google Maps, setIcon, setRotation and setTitle write into the MarkerOptions this
	 * marker was built from.
	 */
	public void setIcon(BitmapDescriptor icon) {
		options.icon = icon;
	}

	public void setRotation(float rotation) {
		options.rotation = rotation;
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

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}
}
