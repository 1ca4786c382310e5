package com.baidu.mapapi.map;

/** Stands in for Baidu's MyLocationConfiguration: how the map shows the user's position. */
public final class MyLocationConfiguration {
	final LocationMode mode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public enum LocationMode {
		/** The position is shown and the map is left where it is. */
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
