package com.fw.map;

import java.util.List;

/**
 * What every map backend offers, and MapFragment2 on top of them: the view (status, zoom, center,
 * tiles), the overlays and the map's events.
 */
public interface MapView2 {
	void setMapStatus(MapStatus2 status);

	MapStatus2 getMapStatus();

	/** type picks the backend (1 Baidu, 2 Google, 3-5 AMap), tileType the tiles (1 standard, 2 satellite). */
	void setMapType(int type, int tileType);

	void addMarker(MapMarker marker);

	void removeMarker(MapMarker marker);

	void addPolygon(PolygonOverlay polygon);

	/** Fits the view to the points. */
	void addPoints(List<GeoPoint> points);

	void addCircle(CircleOverlay circle);

	void removeCircle(CircleOverlay circle);

	void clearOverlays();

	float getMaxZoomLevel();

	float getMinZoomLevel();

	void setSelectedMarker(MapMarker marker);

	void clearSelectedMarker();

	void setZoomLevel(float zoomLevel);

	/** Moves the view to the point and keeps the zoom; asks the point's address (reverseGeocode). */
	void setCenter(GeoPoint center);

	/** Asks the point's address, which comes back through the geocode listener. */
	void reverseGeocode(GeoPoint point);

	void setMyLocationEnabled(boolean enabled);

	void setOnFMapStatusChangedListener(OnMapStatusChangedListener listener);

	void setOnFMapLoadedListener(OnMapLoadedListener listener);

	void setOnFMyLocationListener(OnMyLocationListener listener);

	void setOnPopClickListener(OnPopClickListener listener);

	/**
	 * Every reverseGeocode answers here, those setCenter asks included.
	 */
	void setOnGeocodeListener(OnGeocodeListener listener);

	void onDestroy();

	void onPause();

	void onResume();

	interface OnMapStatusChangedListener {
		void onMapStatusChanged(MapStatus2 status);
	}

	interface OnMapLoadedListener {
		void onMapLoaded();
	}

	interface OnMyLocationListener {
		void onMyLocationChanged(GeoPoint location);
	}

	interface OnPopClickListener {
		void onPopClick(MapMarker marker);
	}

	interface OnGeocodeListener {
		void onGeocode(String address);
	}
}
