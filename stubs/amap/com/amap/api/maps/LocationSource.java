package com.amap.api.maps;

import android.location.Location;

/** Stands in for AMap's LocationSource: what feeds the map the user's position while it shows it. */
public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
