package com.google.android.gms.maps;

/** Stands in for Google Maps' OnMapReadyCallback: hears when a MapFragment's map can be used. */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
