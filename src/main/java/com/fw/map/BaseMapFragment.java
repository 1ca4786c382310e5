package com.fw.map;

import android.app.Fragment;

/**
 * The fragment every map backend and MapFragment2 build on, with the tile sources they share: URL
 * templates for UrlTileProvider, "{$s}" the server number and %d x, y and zoom.
 */
public abstract class BaseMapFragment extends Fragment implements MapView2 {
	/**
	 * "{$s}" is replaced before String.format, which then takes x, y and zoom in that order.
	 */
	public static final String GOOGLE_STANDARD_URL = "http://mt{$s}.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&x=%d&y=%d&z=%d";
	public static final String GOOGLE_SATELLITE_URL = "http://mt{$s}.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&x=%d&y=%d&z=%d";

	/** A status with only a center moves the map there and keeps the zoom; the point's address is asked. */
	@Override
	public void setCenter(GeoPoint center) {
		MapStatus2 status = new MapStatus2();
		status.setCenter(center);
		setMapStatus(status);
		reverseGeocode(center);
	}
}
