package com.amap.api.location;

import android.location.Location;

/** Stands in for AMap's AMapLocation: a fix in GCJ-02, with 0 as the error code of a good one. */
public class AMapLocation extends Location {
	private final int errorCode;

	public AMapLocation(Location location, int errorCode) {
		super(location);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
