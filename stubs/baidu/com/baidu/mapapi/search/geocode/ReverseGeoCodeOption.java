package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** Stands in for Baidu's ReverseGeoCodeOption: the point whose address is asked for. */
public class ReverseGeoCodeOption {
	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
