/*
 * The map type, buildings, indoor map, map text, its z-index and the location style are only
 * stored here and change nothing, where AMap redraws for them.
 */
package com.amap.api.maps;

import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

import stubmaps.WebMercator;

/**
 * Stands in for AMap's map: it keeps the camera, the markers, lines, polygons and tile layers it is
 * given and the user's position from its LocationSource, and shows nothing but a plain background
 * and the info window of a marker. A drag on the view moves the camera, a tap picks the nearest
 * marker, and the camera listener hears every move.
 */
public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	final List<Polygon> polygons = new ArrayList<Polygon>();
	final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
	/** The view the map shows in, once its MapFragment has one. */
	FrameLayout view;
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0);
	private float minZoom = 3, maxZoom = 20;
	private int mapType = MAP_TYPE_NORMAL, mapTextZIndex;
	private boolean buildings = true, indoorMap, mapText = true, myLocationEnabled;
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private MyLocationStyle myLocationStyle;
	private Location myLocation;
	private Marker infoWindowMarker;
	private View infoWindow;
	private float lastX, lastY;
	private boolean dragging;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition next = update.apply(this);
		camera = new CameraPosition(next.target, Math.max(minZoom, Math.min(maxZoom, next.zoom)), next.bearing);
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
			cameraListener.onCameraChangeFinish(camera);
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public float getMaxZoomLevel() {
		return maxZoom;
	}

	public float getMinZoomLevel() {
		return minZoom;
	}

	public void setMaxZoomLevel(float zoom) {
		maxZoom = Math.max(minZoom, zoom);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(polylines, options);
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		polygons.add(polygon);
		return polygon;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(options);
		tileOverlays.add(overlay);
		return overlay;
	}

	public void clear() {
		hideInfoWindow(infoWindowMarker);
		markers.clear();
		polylines.clear();
		polygons.clear();
		tileOverlays.clear();
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void showBuildings(boolean show) {
		buildings = show;
	}

	public void showIndoorMap(boolean show) {
		indoorMap = show;
	}

	public void showMapText(boolean show) {
		mapText = show;
	}

	public void setMapTextZIndex(int zIndex) {
		mapTextZIndex = zIndex;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Turning it on activates the LocationSource, which then hands the map the user's position. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled != myLocationEnabled && locationSource != null) {
			if (enabled) {
				locationSource.activate(new LocationSource.OnLocationChangedListener() {
					@Override
					public void onLocationChanged(Location location) {
						myLocation = location;
					}
				});
			} else {
				locationSource.deactivate();
			}
		}
		myLocationEnabled = enabled;
	}

	/** For Marker: takes it off the map. */
	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		markers.remove(marker);
	}

	/** For Marker: the adapter's window for it, placed above its point, in place of any other. */
	public void showInfoWindow(final Marker marker) {
		hideInfoWindow(infoWindowMarker);
		// When getInfoWindow gives null, AMap asks getInfoContents and wraps it in its default
		// frame, and with no adapter it shows a default title-and-snippet window; this stub does
		// neither and shows nothing.
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null || view == null) {
			return;
		}
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		window.measure(unspecified, unspecified);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) screenX(marker.getPosition()) - window.getMeasuredWidth() / 2;
		params.topMargin = (int) screenY(marker.getPosition()) - window.getMeasuredHeight();
		view.addView(window, params);
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindowMarker = marker;
		infoWindow = window;
	}

	/** For Marker: closes its info window if it is the one open. */
	public void hideInfoWindow(Marker marker) {
		if (marker != null && marker == infoWindowMarker) {
			view.removeView(infoWindow);
			infoWindowMarker = null;
			infoWindow = null;
		}
	}

	int width() {
		return view != null && view.getWidth() > 0 ? view.getWidth() : 480;
	}

	int height() {
		return view != null && view.getHeight() > 0 ? view.getHeight() : 800;
	}

	/**
	 * Screen points here ignore the camera's bearing, whereas AMap rotates the map by it, so taps
	 * and info windows line up only at bearing 0.
	 */
	private double screenX(LatLng point) {
		return WebMercator.x(point.longitude, camera.zoom) - WebMercator.x(camera.target.longitude, camera.zoom) + width() / 2.0;
	}

	private double screenY(LatLng point) {
		return WebMercator.y(point.latitude, camera.zoom) - WebMercator.y(camera.target.latitude, camera.zoom) + height() / 2.0;
	}

	/** A drag moves the camera with the finger; a tap clicks the nearest marker within 40 pixels. */
	boolean onTouch(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			if (!dragging && Math.hypot(event.getX() - lastX, event.getY() - lastY) < 10) {
				return true;
			}
			dragging = true;
			float zoom = camera.zoom;
			camera = new CameraPosition(Projection.latLng(WebMercator.x(camera.target.longitude, zoom) + lastX - event.getX(),
					WebMercator.y(camera.target.latitude, zoom) + lastY - event.getY(), zoom), zoom, camera.bearing);
			if (cameraListener != null) {
				cameraListener.onCameraChange(camera);
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (dragging && cameraListener != null) {
				cameraListener.onCameraChangeFinish(camera);
			}
			Marker nearest = null;
			double distance = 40;
			for (Marker marker : dragging ? new ArrayList<Marker>() : markers) {
				double d = Math.hypot(screenX(marker.getPosition()) - event.getX(), screenY(marker.getPosition()) - event.getY());
				if (d < distance) {
					nearest = marker;
					distance = d;
				}
			}
			if (nearest != null && (markerClickListener == null || !markerClickListener.onMarkerClick(nearest))) {
				nearest.showInfoWindow();
			}
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
