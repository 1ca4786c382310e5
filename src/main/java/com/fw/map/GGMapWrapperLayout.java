package com.fw.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

// Routes touch events to the info window of the selected marker before the map gets them.
public class GGMapWrapperLayout extends LinearLayout {
	private GoogleMap googleMap;
	private Marker selectedMarker;
	private View infoWindow;
	private int yOffset;

	public GGMapWrapperLayout(Context context) {
		super(context);
	}

	/**
	 * Must be called before we can route the touch events.
	 */
	public void setGoogleMap(GoogleMap googleMap) {
		this.googleMap = googleMap;
	}

	/**
	 * @param yOffset
	 *            Specifies the number of pixels that the info window overlaps
	 *            the marker image in the Y direction
	 */
	public void setInfoWindow(final Marker marker,
			final View infoWindow, final int yOffset) {
		this.selectedMarker = marker;
		this.infoWindow = infoWindow;
		this.yOffset = yOffset;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// Routing happens only while the selected marker's info window is shown and setGoogleMap
		// and setInfoWindow have both supplied non-null values. Otherwise every event goes
		// straight to the map.
		if (selectedMarker != null && selectedMarker.isInfoWindowShown()
				&& googleMap != null && infoWindow != null) {
			// Make a copy of the MotionEvent and adjust it's location
			// so it is relative to the infoWindow.
			final Point point = googleMap.getProjection().toScreenLocation(
					selectedMarker.getPosition());
			// A copy is shifted rather than the original, so the map still gets true screen
			// coordinates if the info window declines the event.
			MotionEvent copyEv = MotionEvent.obtain(ev);
			// This places the window's bottom centre at the marker's screen point, raised by
			// yOffset. For example, with the marker at (300,500), a 200x100 window and yOffset 40,
			// a touch at (300,400) becomes (100,40) inside the window.
			copyEv.offsetLocation(
					-point.x + (infoWindow.getWidth() / 2),
					-point.y + infoWindow.getHeight() + yOffset);
			ret = infoWindow.dispatchTouchEvent(copyEv);
		}
		// If the info window did not take the event, pass it on to the map
		if (ret == false) {
			// Reached when routing was skipped or the info window returned false.
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}

	public GGMapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GGMapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
