package com.amap.api.maps;

/** Stands in for AMap's UiSettings: which of the map's own controls show. */
public final class UiSettings {
	int logoBottomMargin;
	boolean myLocationButtonEnabled, zoomControlsEnabled, scaleControlsEnabled, compassEnabled;

	public void setLogoBottomMargin(int margin) {
		logoBottomMargin = margin;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
