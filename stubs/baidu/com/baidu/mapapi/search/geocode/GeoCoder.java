package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

/**
 * Stands in for Baidu's GeoCoder. Its geocoding service can't be had, so a point's address is the
 * point itself as text ("lat,lng"), with no places near it.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (listener != null) {
			// Answered inside this call; Baidu's GeoCoder answers later.
			listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
					option.location.latitude + "," + option.location.longitude, new ArrayList<PoiInfo>()));
		}
		return true;
	}
}
