package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import stubmaps.WebMercator;

/**
 * Stands in for Baidu's map: it keeps its status and the overlays and position it is given, and
 * draws none of them. Its status listener hears every change, its bound worked out from the target
 * and zoom in the Web Mercator projection of 256-pixel tiles over the MapView's size.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	final List<Overlay> overlays = new ArrayList<Overlay>();
	MapView view;
	private LatLng target = new LatLng(39.915, 116.404);
	private float zoom = 12, rotate;
	private final float minZoom = 4, maxZoom = 21;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerClickListener;
	private float lastX, lastY;
	private boolean dragging;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public float getMaxZoomLevel() {
		return maxZoom;
	}

	public float getMinZoomLevel() {
		return minZoom;
	}

	/**
	 * Only the update's target and zoom are taken, so rotate never changes here, unlike Baidu's
	 * map, where an update can set it.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus next = update.apply(this);
		target = next.target;
		zoom = Math.max(minZoom, Math.min(maxZoom, next.zoom));
		if (view != null) {
			view.requestLayout();
		}
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(getMapStatus());
			statusListener.onMapStatusChange(getMapStatus());
			statusListener.onMapStatusChangeFinish(getMapStatus());
		}
	}

	public MapStatus getMapStatus() {
		double x = WebMercator.x(target.longitude, zoom), y = WebMercator.y(target.latitude, zoom);
		return new MapStatus(target, zoom, rotate, new LatLngBounds(latLng(x + width() / 2.0, y - height() / 2.0, zoom),
				latLng(x - width() / 2.0, y + height() / 2.0, zoom)));
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create(this);
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public void setMapType(int type) {
		mapType = type;
	}

	/**
	 * Until the MapView has a laid-out size, the stub uses a fixed 480 by 800 pixels for the
	 * bounds and for screen points.
	 */
	int width() {
		return view != null && view.getWidth() > 0 ? view.getWidth() : 480;
	}

	int height() {
		return view != null && view.getHeight() > 0 ? view.getHeight() : 800;
	}

	Point toScreen(LatLng point) {
		return new Point((int) (WebMercator.x(point.longitude, zoom) - WebMercator.x(target.longitude, zoom) + width() / 2.0),
				(int) (WebMercator.y(point.latitude, zoom) - WebMercator.y(target.latitude, zoom) + height() / 2.0));
	}

	static LatLng latLng(double x, double y, float zoom) {
		return new LatLng(WebMercator.latitude(y, zoom), WebMercator.longitude(x, zoom));
	}

	/** A drag moves the map with the finger; a tap clicks the nearest marker within 40 pixels. */
	boolean onTouch(MotionEvent event) {
		// Only the first pointer is read, so pinches neither zoom nor rotate as on Baidu's map. A
		// move less than 10 pixels from the down point is not yet a drag, because the early return
		// keeps lastX and lastY at the down point.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			if (!dragging && Math.hypot(event.getX() - lastX, event.getY() - lastY) < 10) {
				return true;
			}
			if (!dragging && statusListener != null) {
				statusListener.onMapStatusChangeStart(getMapStatus(), 1);
			}
			dragging = true;
			target = latLng(WebMercator.x(target.longitude, zoom) + lastX - event.getX(), WebMercator.y(target.latitude, zoom) + lastY - event.getY(), zoom);
			view.requestLayout();
			if (statusListener != null) {
				statusListener.onMapStatusChange(getMapStatus());
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (dragging && statusListener != null) {
				statusListener.onMapStatusChangeFinish(getMapStatus());
			}
			Marker nearest = null;
			double distance = 40;
			for (Overlay overlay : dragging ? new ArrayList<Overlay>() : overlays) {
				if (overlay instanceof Marker) {
					Point point = toScreen(((Marker) overlay).position);
					if (Math.hypot(point.x - event.getX(), point.y - event.getY()) < distance) {
						nearest = (Marker) overlay;
						distance = Math.hypot(point.x - event.getX(), point.y - event.getY());
					}
				}
			}
			if (nearest != null && markerClickListener != null) {
				markerClickListener.onMarkerClick(nearest);
			}
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
