package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** Stands in for Baidu's ReverseGeoCodeResult: the address found for a point and the places near it. */
public class ReverseGeoCodeResult {
	public SearchResult.ERRORNO error;
	private final String address;
	private final List<PoiInfo> poiList;

	public ReverseGeoCodeResult(SearchResult.ERRORNO error, String address, List<PoiInfo> poiList) {
		this.error = error;
		this.address = address;
		this.poiList = poiList;
	}

	public String getAddress() {
		return address;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
