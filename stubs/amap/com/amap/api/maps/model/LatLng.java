package com.amap.api.maps.model;

/** Stands in for AMap's LatLng: a point in the map's coordinates (GCJ-02 on AMap's own tiles). */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this(latitude, longitude, true);
	}

	/** With check, latitude is clamped to ±90 and longitude wrapped into -180..180. */
	public LatLng(double latitude, double longitude, boolean check) {
		if (check) {
			latitude = Math.max(-90, Math.min(90, latitude));
			longitude = longitude >= -180 && longitude < 180 ? longitude : ((longitude + 180) % 360 + 360) % 360 - 180;
		}
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
