package com.baidu.mapapi.search.geocode;

/** Stands in for Baidu's OnGetGeoCoderResultListener: hears the results of a GeoCoder. */
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
