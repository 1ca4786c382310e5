package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for Baidu's panorama view: a plain background that keeps the position (BD-09) it is
 * asked to show. No panorama images are fetched, so there is nothing to pause or release.
 */
public class PanoramaView extends View {
	double lon, lat;

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFBFD7EA);
	}

	public void setPanorama(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}
}
