package com.baidu.mapapi.model;

/** Stands in for Baidu's LatLng: a point in the map's coordinates (BD-09). */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
