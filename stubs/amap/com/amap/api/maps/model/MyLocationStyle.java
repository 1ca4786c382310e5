package com.amap.api.maps.model;

/** Stands in for AMap's MyLocationStyle: how the map shows the user's own position. */
public class MyLocationStyle {
	int myLocationType;
	BitmapDescriptor myLocationIcon;
	long interval;
	boolean showMyLocation;

	public MyLocationStyle myLocationType(int type) {
		myLocationType = type;
		return this;
	}

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		myLocationIcon = icon;
		return this;
	}

	public MyLocationStyle interval(long interval) {
		this.interval = interval;
		return this;
	}

	public MyLocationStyle showMyLocation(boolean show) {
		showMyLocation = show;
		return this;
	}
}
