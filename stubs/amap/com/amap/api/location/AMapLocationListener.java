package com.amap.api.location;

/** Stands in for AMap's AMapLocationListener: hears each fix of an AMapLocationClient. */
public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
