package com.baidu.location;

/** Stands in for Baidu's BDLocationListener: hears each fix of a LocationClient. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
