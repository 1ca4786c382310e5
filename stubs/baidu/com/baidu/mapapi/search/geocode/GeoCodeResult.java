package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Stands in for Baidu's GeoCodeResult: the point found for an address. */
public class GeoCodeResult {
	public SearchResult.ERRORNO error;
}
