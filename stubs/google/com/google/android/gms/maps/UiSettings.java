package com.google.android.gms.maps;

/** Stands in for Google Maps' UiSettings: which of the map's own controls show. */
public final class UiSettings {
	/**
	 * Only kept: Google Maps draws these controls, and this stub draws none.
	 */
	boolean myLocationButtonEnabled = true, zoomControlsEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
