package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import geo.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

import stubmaps.WebMercator;

/**
 * Stands in for Google Maps' map of China, whose coordinates are GCJ-02: it keeps the camera, the
 * markers and lines it is given, hands on the user's position from Android's LocationManager (GPS
 * provider, turned into GCJ-02) while that is on, and shows nothing but a plain background and the
 * info window of a marker. A drag on the view moves the camera, a tap picks the nearest marker, and
 * the camera listener hears every move.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	private final FrameLayout view;
	private final LocationManager locationManager;
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
	private float minZoom = 2, maxZoom = 21;
	private int mapType = MAP_TYPE_NORMAL;
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMyLocationChangeListener myLocationListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindow;
	private float lastX, lastY;
	private boolean dragging;
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			double[] gcj02 = CoordinateConverter.wgs84ToGcj02(location.getLongitude(), location.getLatitude());
			Location onMap = new Location(location);
			onMap.setLongitude(gcj02[0]);
			onMap.setLatitude(gcj02[1]);
			if (myLocationListener != null) {
				myLocationListener.onMyLocationChange(onMap);
			}
		}
	};

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	GoogleMap(Context context, FrameLayout view) {
		this.view = view;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition next = update.apply(this);
		camera = new CameraPosition(next.target, Math.max(minZoom, Math.min(maxZoom, next.zoom)), next.bearing);
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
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

	public void setMaxZoomPreference(float zoom) {
		// This can only lower the cap, since a zoom above the current maximum is cut back to it;
		// Google Maps lets a later call raise the preference again, up to the map's own limit.
		maxZoom = Math.max(minZoom, Math.min(maxZoom, zoom));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(polylines, options);
	}

	public void clear() {
		hideInfoWindow(infoWindowMarker);
		markers.clear();
		polylines.clear();
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		// The type is only kept here and nothing is drawn differently, whereas Google Maps
		// switches its tiles to the chosen type.
		mapType = type;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** The callback hears once the map is drawn, which here is as soon as the main thread is free. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public void setMyLocationEnabled(boolean enabled) {
		locationManager.removeUpdates(locationListener);
		if (enabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
		}
	}

	/** For Marker: takes it off the map. */
	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		markers.remove(marker);
	}

	/** For Marker: the adapter's window for it, placed above its point, in place of any other. */
	public void showInfoWindow(final Marker marker) {
		hideInfoWindow(infoWindowMarker);
		// With no adapter, or when getInfoWindow gives null, no window opens here; Google Maps
		// would then ask getInfoContents and fall back to its default window.
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			return;
		}
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		window.measure(unspecified, unspecified);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The window's bottom sits on the marker's point and stays at these margins when the
		// camera moves, whereas Google Maps puts it above the icon and keeps it on the marker.
		params.leftMargin = getProjection().toScreenLocation(marker.getPosition()).x - window.getMeasuredWidth() / 2;
		params.topMargin = getProjection().toScreenLocation(marker.getPosition()).y - window.getMeasuredHeight();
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

	/** For Marker. */
	public boolean isInfoWindowShown(Marker marker) {
		return marker == infoWindowMarker;
	}

	int width() {
		return view.getWidth() > 0 ? view.getWidth() : 480;
	}

	int height() {
		return view.getHeight() > 0 ? view.getHeight() : 800;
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
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (dragging && cameraListener != null) {
				cameraListener.onCameraChange(camera);
			}
			Marker nearest = null;
			double distance = 40;
			for (Marker marker : dragging ? new ArrayList<Marker>() : markers) {
				double d = Math.hypot(getProjection().toScreenLocation(marker.getPosition()).x - event.getX(),
						getProjection().toScreenLocation(marker.getPosition()).y - event.getY());
				if (d < distance) {
					nearest = marker;
					distance = d;
				}
			}
			// Unlike Google Maps, whose default for an unhandled click also moves the camera to
			// the marker, this only opens the info window.
			if (nearest != null && (markerClickListener == null || !markerClickListener.onMarkerClick(nearest))) {
				nearest.showInfoWindow();
			}
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
