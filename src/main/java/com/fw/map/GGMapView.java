/*
 * Adapts a Google Maps MapFragment to the MapView2 interface. It keeps two registries: overlayMap
 * indexed by overlay id, and markerMap from each live Marker to the MapMarker that owns it, so
 * that marker clicks, info-window clicks and info-window binding can find the caller's object. The
 * map arrives asynchronously in onActivityCreated, so most methods skip work while googleMap is
 * null, and onMapReady then applies the stored location flag and mapStatus. Camera state flows
 * both ways: setMapStatus moves the camera from the Gcj02 coordinates in a MapStatus2, and
 * onCameraChange rebuilds mapStatus from the projection and passes it to statusListener. With the
 * compass on, location fixes place a marker rotated against the camera bearing, and one reusable
 * info-window view turns button touches into delayed, confirmed clicks.
 */
package com.fw.map;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fw.gps.util.Application;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GGMapView extends BaseMapFragment implements MapView2, GoogleMap.OnMapLoadedCallback,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMyLocationChangeListener,
		GoogleMap.OnCameraChangeListener
{

	/**
	 * Indexed by overlay id and holding both markers and polygons, so adding an id again updates
	 * or replaces the existing map object instead of drawing a duplicate.
	 */
	private ConcurrentMap<String, Overlay2>	overlayMap;

	private GoogleMap				googleMap;
	/**
	 * Reverse lookup from a Google Marker to the MapMarker most recently added for it;
	 * onMarkerClick, onInfoWindowClick and bindContent all read it.
	 */
	private ConcurrentMap<Marker, MapMarker>	markerMap;
	private boolean					myLocationEnabled;
	/**
	 * Replaced as a whole by setMapStatus, but changed in place by onCameraChange and
	 * getMapStatus, so the object getMapStatus returns keeps following camera moves until the next
	 * setMapStatus.
	 */
	private MapStatus2				mapStatus			= new MapStatus2();
	/**
	 * Azimuth of the previous sensor event, kept so heading moves only when a reading differs from
	 * it by more than one degree.
	 */
	private Double					lastSensorValue	= 0.0;
	private int					heading				= 0;

	private SensorManager				sensorManager;
	private boolean					compassEnabled;
	private GGMapWrapperLayout			wrapperLayout;
	/**
	 * Intrinsic height of a marker icon, passed to the wrapper layout with each info window;
	 * marker and info-window types set it once from the first icon, while each new circle marker
	 * overwrites it.
	 */
	private int						infoWindowHeight;

	private OnPopClickListener			popClickListener;
	private OnMapStatusChangedListener		statusListener;
	private OnMapLoadedListener			loadedListener;
	private OnMyLocationListener			locationListener;
	private OnGeocodeListener			geocodeListener;
	/**
	 * Timer of the latest setMapStatus call, held so the next call can cancel it.
	 */
	private Timer					cameraTimer;
	/**
	 * The compass marker at the user's position; it stays null until a fix arrives with the
	 * compass on, and is reset to null when the compass is turned off or the overlays are cleared.
	 */
	private Marker					locationMarker;

	private SensorEventListener			sensorListener		= new SensorEventListener()
																				{

																					@Override
																					public void onAccuracyChanged(Sensor sensor,
																							int accuracy) {
																					}

																					@Override
																					public void onSensorChanged(
																							SensorEvent event) {
																						// The orientation sensor's values[0] is the azimuth
																						// in degrees. Example: a previous reading of 90.4
																						// and a new one of 91.2 differ by 0.8, so heading
																						// stays; a new reading of 91.6 differs by 1.2, so
																						// heading becomes 91. lastSensorValue is updated on
																						// every event, so a drift of under one degree per
																						// event never moves heading.
																						Double azimuth = (double) event.values[0];
																						if(Math.abs(azimuth - lastSensorValue) > 1)
																						{
																							heading = azimuth.intValue();
																						}
																						lastSensorValue = azimuth;
																					}
																				};
	private Handler					cameraHandler		= new Handler()
																				{
																					@Override
																					public void handleMessage(Message msg) {
																						// Makes this fragment the camera listener again
																						// after setMapStatus detached it.
																						googleMap.setOnCameraChangeListener(GGMapView.this);
																					};
																				};

	/**
	 * The marker whose info window is open, compared by identity with the Marker objects stored in
	 * the overlays.
	 */
	private Marker					selectedMarker;

	/**
	 * Takes the first address line from the reverse-geocode worker thread and hands it to
	 * geocodeListener on the handler's thread; an exception thrown by the listener is printed and
	 * swallowed.
	 */
	private Handler					geocodeHandler		= new Handler()
																				{
																					@Override
																					public void handleMessage(Message msg) {
																						try
																						{
																							super.handleMessage(msg);
																							if(geocodeListener != null)
																							{
																								geocodeListener.onGeocode((String) msg.obj);
																							}
																						} catch(Exception e)
																						{
																							e.printStackTrace();
																						}
																					};
																				};
	/**
	 * The application context, so resources and system services can be reached in the constructor
	 * before the fragment is attached to an activity.
	 */
	private Context					context				= Application.getInstance();

	/**
	 * Renders a view that is not on screen into a bitmap. UNSPECIFIED specs let the view take its
	 * natural size, it is laid out at the origin, and the bitmap comes from its drawing cache,
	 * which the circle-marker code turns straight into an icon.
	 */
	public static Bitmap viewToBitmap(View view) {
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * Maps is initialised here, before any BitmapDescriptorFactory use, and the sensor manager is
	 * fetched early so setCompassEnabled works before the map is ready.
	 */
	public GGMapView() {
		MapsInitializer.initialize(context);
		overlayMap = new ConcurrentHashMap<String, Overlay2>();
		markerMap = new ConcurrentHashMap<Marker, MapMarker>();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public static GGMapView newInstance() {
		return new GGMapView();
	}

	@Override
	public void addCircle(CircleOverlay overlay) {
		
		
	}
	
	@Override
	public void removeCircle(CircleOverlay overlay) {
		
		
	}

	/**
	 * Turning the compass on registers for orientation events at game rate; turning it off also
	 * removes the compass marker. onPause and onResume register or unregister again according to
	 * the stored flag.
	 */
	public void setCompassEnabled(boolean enable) {
		compassEnabled = enable;
		if(compassEnabled)
		{
			sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
		} else
		{
			if(locationMarker != null)
			{
				locationMarker.remove();
				locationMarker = null;
			}
			sensorManager.unregisterListener(sensorListener);
		}
	}

	/**
	 * The status is stored even while the map is null, so onMapReady can apply it later.
	 */
	@Override
	public void setMapStatus(MapStatus2 status) {
		if(Application.isDebug)
		{
			Log.i("MapView", "GGMapView.setMapStatus:" + status.toString());
		}
		mapStatus = status;
		if(googleMap != null)
		{
			googleMap.setOnCameraChangeListener(null);
			// Order of preference: both corners give a bounds fit with no padding; otherwise a
			// center with a positive zoom; otherwise a center at the current zoom; otherwise a
			// positive zoom around the current target. A zoom of 0 or less counts as unset.
			if((status.getNorthEast() != null) && (status.getSouthWest() != null))
			{
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// Positions go to the map as Gcj02 latitude and longitude, the same frame every
				// overlay in this class uses.
				builder.include(new LatLng(status.getNorthEast().getGcj02Lat(), status.getNorthEast().getGcj02Lon()));
				builder.include(new LatLng(status.getSouthWest().getGcj02Lat(), status.getSouthWest().getGcj02Lon()));
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
			} else if((status.getCenter() != null) && (status.getZoom() > 0))
			{
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(status.getCenter().getGcj02Lat(), status.getCenter().getGcj02Lon()),
						status.getZoom()));
			} else if(status.getCenter() != null)
			{
				googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(status.getCenter().getGcj02Lat(), status
						.getCenter().getGcj02Lon())));
			} else if(status.getZoom() > 0)
			{
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target,
						status.getZoom()));
			}
			// Re-attach the camera listener shortly after the programmatic move
			if(cameraTimer != null)
				cameraTimer.cancel();
			final Timer timer = new Timer();
			cameraTimer = timer;
			// The programmatic move above fires onCameraChange, so the listener is detached first
			// and only re-attached 100 ms later. The Timer thread cannot touch the map, so it
			// posts to cameraHandler, which re-attaches on the handler's thread. A newer call
			// cancels a pending timer so only the last move re-attaches; a task ends only its own
			// timer, as the field may already hold a newer one.
			cameraTimer.schedule(new TimerTask()
							{

								@Override
								public void run() {
									cameraHandler.sendEmptyMessage(0);
									timer.cancel();
								}
							}, 100);
		}
	}

	@Override
	public void addMarker(MapMarker overlay) {
		if(googleMap != null)
		{
			// An existing overlay with the same id and a live marker is updated in place rather
			// than added again.
			MapMarker om = (MapMarker) overlayMap.get(overlay.getId());
			if((om != null) && (om.getInternalObject() != null))
			{
				Marker marker = (Marker) om.getInternalObject();
				if((overlay.getOverlayType() == Overlay2.TYPE_MARKER)
						|| (overlay.getOverlayType() == Overlay2.TYPE_INFO_WINDOW))
				{
					// infoType holds the icon id applied last (it is set at the end of this
					// method), so the icon is rebuilt only when the id changes.
					if(overlay.getIconId() != om.getInfoType())
					{
						marker.setIcon(BitmapDescriptorFactory.fromResource(overlay.getIconId()));
					}
					// A direction of -1 means no rotation. Any other value is used as the marker's
					// rotation.
					if(overlay.getDirection() != -1)
					{
						marker.setRotation(overlay.getDirection());
					}
				} else if(overlay.getOverlayType() == Overlay2.TYPE_CIRCLE)
				{
					if(overlay.getIconId() != om.getInfoType())
					{
						// Circle markers keep their inflated view in userData. Only the status
						// image is swapped, the whole view is rendered again into the icon, and
						// the view is then carried over to the new overlay object.
						View contentView = (View) om.getUserData();
						ImageView outOfDate = contentView.findViewById(R.id.outOfDate);

						outOfDate.setImageResource(overlay.getIconId());
						marker.setIcon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(contentView)));
					}
					overlay.setUserData(om.getUserData());
					
				}
				// An empty snippet leaves the old title on the marker, so an update cannot remove
				// an info window that was set earlier.
				if((overlay.getSnippet() != null) && (overlay.getSnippet().length() > 0))
					marker.setTitle(overlay.getSnippet());
				marker.setPosition(new LatLng(overlay.getPosition().getGcj02Lat(), overlay.getPosition()
						.getGcj02Lon()));
				// A new overlay object for the same id now answers the marker's clicks and window.
				markerMap.put(marker, overlay);
				overlay.setInternalObject(marker);							
			} else
			{
				// A new marker's icon and anchors depend on its type. An unrecognised type gets
				// the map's default icon and anchors.
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(overlay.getPosition().getGcj02Lat(), overlay.getPosition()
						.getGcj02Lon()));
				if(overlay.getOverlayType() == Overlay2.TYPE_MARKER)
				{
					if(infoWindowHeight == 0)
					{
						infoWindowHeight = context.getResources().getDrawable(overlay.getIconId()).getIntrinsicHeight();
					}
					markerOptions.icon(BitmapDescriptorFactory.fromResource(overlay.getIconId()));
					// A center anchor makes rotation turn the icon about its middle. An
					// info-window anchor of (0.5, 0) puts the window at the icon's top edge.
					markerOptions.anchor(0.5f, 0.5f);
					markerOptions.infoWindowAnchor(0.5f, 0f);
					if(overlay.getDirection() != -1)
					{
						markerOptions.rotation(overlay.getDirection());
					}
				} else if(overlay.getOverlayType() == Overlay2.TYPE_INFO_WINDOW)
				{
					if(infoWindowHeight == 0)
					{
						infoWindowHeight = context.getResources().getDrawable(overlay.getIconId())
								.getIntrinsicHeight();
					}
					markerOptions.icon(BitmapDescriptorFactory.fromResource(overlay.getIconId()));
					// A bottom-center anchor puts the base of the icon on the position.
					markerOptions.anchor(0.5f, 1f);
					markerOptions.infoWindowAnchor(0.5f, 0f);
				} else if(overlay.getOverlayType() == Overlay2.TYPE_CIRCLE)
				{
					// Inflated with no parent, because the view is only ever rendered into a
					// bitmap.
					final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.marker_circle, null);
					TextView plate = contentView.findViewById(R.id.plate);
					ImageView outOfDate = contentView.findViewById(R.id.outOfDate);
					Drawable drawable = context.getResources().getDrawable(overlay.getIconId());
					infoWindowHeight = drawable.getIntrinsicHeight();
					outOfDate.setImageDrawable(drawable);
					plate.setText(overlay.getTitle());
					overlay.setUserData(contentView);
					
					Bitmap bitmap = viewToBitmap(contentView);
					
					// The x anchor puts the position at the middle of the status image rather than
					// the middle of the wider bitmap. Example: a 40 px drawable in a 160 px bitmap
					// gives 40 / 2 / 160 = 0.125.
					markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor((float) ((float) drawable
							.getIntrinsicWidth() / 2.0 / (float) bitmap.getWidth()), 0.5f).infoWindowAnchor(
							(float) ((float) drawable.getIntrinsicWidth() / 2.0 / (float) bitmap.getWidth()), 0f);

				}
				if((overlay.getSnippet() != null) && (overlay.getSnippet().length() > 0))
					markerOptions.title(overlay.getSnippet());
				Marker marker = googleMap.addMarker(markerOptions);
				markerMap.put(marker, overlay);
				overlay.setInternalObject(marker);
			}
			// Records the applied icon id so the next update can tell whether the icon changed.
			overlay.setInfoType(overlay.getIconId());
			overlayMap.put(overlay.getId(), overlay);
			// If this marker's window was open, it is reopened so it shows the new content;
			// setSelectedMarker does so only when the snippet is non-empty.
			if(selectedMarker == overlay.getInternalObject())
			{
				setSelectedMarker(overlay);
			}
		}
	}

	/**
	 * Clamps to the map's limits before comparing; for example, a maximum of 21 turns a request
	 * for 25 into 21. googleMap is used with no null check, so the map must be ready.
	 */
	@Override
	public void setZoomLevel(float zoom) {
		if(zoom > googleMap.getMaxZoomLevel())
		{
			zoom = googleMap.getMaxZoomLevel();
		} else if(zoom < googleMap.getMinZoomLevel())
		{
			zoom = googleMap.getMinZoomLevel();
		}
		// After clamping, a request equal to the current zoom is ignored and mapStatus is left as
		// it was.
		if(zoom != googleMap.getCameraPosition().zoom)
		{
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, zoom));
			mapStatus.setZoom(zoom);
		}
	}

	@Override
	public void reverseGeocode(final GeoPoint point) {
		// A new thread per call runs the blocking Geocoder lookup. It asks for up to five results
		// but uses only the first address line; an empty result or an IOException leaves the
		// listener uncalled.
		new Thread(new Runnable()
		{

			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(context);
				try
				{
					List<Address> addresses = geocoder.getFromLocation(point.getGcj02Lat(), point.getGcj02Lon(), 5);
					if(addresses.size() > 0)
					{
						Message msg = new Message();
						msg.obj = addresses.get(0).getAddressLine(0);
						geocodeHandler.sendMessage(msg);
					}
				} catch(IOException e)
				{
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void addPolygon(PolygonOverlay overlay) {
		if(googleMap != null)
		{
			// A previous line with the same id is removed from the map before the new one is
			// drawn.
			PolygonOverlay po = (PolygonOverlay) overlayMap.get(overlay.getId());
			if((po != null) && (po.getInternalObject() != null))
			{
				Polyline line = (Polyline) po.getInternalObject();
				line.remove();
			}
			// The points are joined in list order as a polyline, so the outline closes only when
			// the last point repeats the first.
			PolylineOptions lineOptions = new PolylineOptions();
			for(int i = 0; i < overlay.getPoints().size(); i++)
			{
				lineOptions.add(new LatLng(overlay.getPoints().get(i).getGcj02Lat(), overlay.getPoints().get(i)
						.getGcj02Lon()));
			}
			lineOptions.color(overlay.getStrokeColor());
			lineOptions.width(overlay.getStrokeWidth());
			overlay.setInternalObject(googleMap.addPolyline(lineOptions));
		}
		// Stored even when the map is null, with no internal object, so a later call with the same
		// id draws the line fresh.
		overlayMap.put(overlay.getId(), overlay);
	}

	@Override
	public void clearOverlays() {
		if(googleMap != null)
			googleMap.clear();
		// The compass marker went with the rest; the next fix makes it again.
		locationMarker = null;
		overlayMap.clear();
		markerMap.clear();
	}

	@Override
	public MapStatus2 getMapStatus() {
		// The cached status is returned only when it is complete and its corners are not both at
		// latitude 0. Otherwise the status is rebuilt from the live projection.
		if(googleMap != null && mapStatus != null
				&& mapStatus.getCenter() != null && mapStatus.getNorthEast() != null && mapStatus.getSouthWest() != null && (mapStatus.getNorthEast().getWgs84Lat() != 0 || mapStatus.getSouthWest().getWgs84Lat() != 0)) { return mapStatus; }
		// The rebuilt points use GeoPoint type 2, as onCameraChange does, taken from the visible
		// region and the camera target.
		if(googleMap != null)
		{
			GeoPoint northEast = new GeoPoint(2, googleMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude, googleMap
					.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
			GeoPoint southWest = new GeoPoint(2, googleMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude, googleMap
					.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
			GeoPoint center = new GeoPoint(2, googleMap.getCameraPosition().target.latitude,
					googleMap.getCameraPosition().target.longitude);
			mapStatus.setZoom(googleMap.getCameraPosition().zoom);
			mapStatus.setCenter(center);
			mapStatus.setNorthEast(northEast);
			mapStatus.setSouthWest(southWest);
		}
		// When the map is not ready, the stored status is returned as it stands, possibly
		// incomplete.
		return mapStatus;
	}

	/**
	 * Both zoom-limit getters require a ready map.
	 */
	@Override
	public float getMaxZoomLevel() {
		return googleMap.getMaxZoomLevel();
	}

	@Override
	public float getMinZoomLevel() {
		return googleMap.getMinZoomLevel();
	}

	@Override
	public void setSelectedMarker(MapMarker overlay) {
		// Looked up by id, so any MapMarker with the same id will do. The class check makes sure
		// the stored object is a Marker and not a polygon's Polyline.
		Overlay2 om = overlayMap.get(overlay.getId());
		if((om != null) && (om.getInternalObject() != null)
				&& (om.getInternalObject().getClass() == Marker.class))
		{
			// The snippet is read from the overlay passed in, not the stored one. An empty snippet
			// leaves the current selection and its window as they were.
			if((overlay.getSnippet() != null) && (overlay.getSnippet().length() > 0))
			{
				Marker marker = (Marker) om.getInternalObject();
				if((selectedMarker != null) && (selectedMarker != marker))
					selectedMarker.hideInfoWindow();
				selectedMarker = marker;
				marker.showInfoWindow();
			}
		}
	}

	@Override
	public void addPoints(List<GeoPoint> points) {
		if(googleMap != null)
		{
			// Fits the camera around two or more points with 100 px padding; fewer points leave
			// the camera where it is. Nothing is drawn.
			if(points.size() >= 2)
			{
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for(int i = 0; i < points.size(); i++)
				{
					builder.include(new LatLng(points.get(i).getGcj02Lat(), points.get(i).getGcj02Lon()));
				}
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
			}
		}
	}

	@Override
	public void removeMarker(MapMarker overlay) {
		// The overlay passed in only supplies the id. Polygon entries fail the class check and are
		// left alone.
		Overlay2 om = overlayMap.get(overlay.getId());
		if(om != null && om.getInternalObject() != null && om.getInternalObject().getClass() == Marker.class)
		{
			Marker marker = (Marker) om.getInternalObject();
			marker.remove();
			markerMap.remove(marker);
			overlayMap.remove(overlay.getId());
		}
	}

	@Override
	public void clearSelectedMarker() {
		if(selectedMarker != null)
			selectedMarker.hideInfoWindow();
		selectedMarker = null;
	}

	@Override
	public void setMapType(int type, int tileType) {
		// Only tileType decides: 2 gives hybrid and any other value gives normal. type is ignored,
		// and the map must be ready.
		if(tileType == 2)
		{
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else
		{
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map fragment replaces whatever is in R.id.maps, and every map callback is wired only
		// once the map is ready.
		MapFragment fragment = new MapFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.maps, fragment);
		ft.commit();
		fragment.getMapAsync(new OnMapReadyCallback()
		{

			@Override
			public void onMapReady(GoogleMap map) {
				googleMap = map;
				// Must be set before any info window opens, because getInfoWindow passes each
				// window to wrapperLayout.
				wrapperLayout.setGoogleMap(googleMap);
				googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
				googleMap.setOnMyLocationChangeListener(GGMapView.this);
				googleMap.setOnCameraChangeListener(GGMapView.this);
				googleMap.getUiSettings().setMyLocationButtonEnabled(false);
				googleMap.getUiSettings().setZoomControlsEnabled(false);
				googleMap.setOnMarkerClickListener(GGMapView.this);
				googleMap.setOnInfoWindowClickListener(GGMapView.this);
				googleMap.setOnMapLoadedCallback(GGMapView.this);
				// Caps zooming at two levels below the maximum the map reports.
				googleMap.setMaxZoomPreference(googleMap.getMaxZoomLevel() - 2);
				// Applies a location setting made before the map existed.
				setMyLocationEnabled(myLocationEnabled);
				if(mapStatus != null)
				{
					// Applies a status stored before the map existed; setMapStatus then detaches
					// the camera listener and re-attaches it 100 ms later.
					setMapStatus(mapStatus);
				}
			}
		});
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// The compass marker is turned by the negative of the camera bearing, so it follows map
		// rotation.
		if(locationMarker != null)
		{
			locationMarker.setRotation(-position.bearing);
		}
		// googleMap is not null here, because this listener is registered only in onMapReady and
		// in the handler that follows setMapStatus.
		GeoPoint northEast = new GeoPoint(2, googleMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude, googleMap.getProjection()
				.getVisibleRegion().latLngBounds.northeast.longitude);
		GeoPoint southWest = new GeoPoint(2, googleMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude, googleMap.getProjection()
				.getVisibleRegion().latLngBounds.southwest.longitude);
		GeoPoint center = new GeoPoint(2, position.target.latitude, position.target.longitude);
		mapStatus.setZoom(position.zoom);
		mapStatus.setCenter(center);
		mapStatus.setNorthEast(northEast);
		mapStatus.setSouthWest(southWest);		
		if(Application.isDebug)
		Log.i("MapView","GGMapView.OnFMapStatusChanged:" + mapStatus.toString());
		if(this.statusListener != null)
			statusListener.onMapStatusChanged(mapStatus);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// wrapperLayout is captured here for onMapReady and getInfoWindow to use later.
		View v = inflater.inflate(R.layout.fragment_area, container, false);
		wrapperLayout = v.findViewById(R.id.map_relative_layout);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Hides both the tapped window and the selected one and clears the selection, then reports
		// the tapped marker's MapMarker, which is null for a marker not in markerMap.
		marker.hideInfoWindow();
		if(selectedMarker != null)
			selectedMarker.hideInfoWindow();
		selectedMarker = null;
		if(popClickListener != null)
			popClickListener.onPopClick(markerMap.get(marker));
	}

	@Override
	public void onMapLoaded() {
		if(loadedListener != null)
			loadedListener.onMapLoaded();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		MapMarker mapMarker = markerMap.get(marker);
		if(mapMarker != null && mapMarker.markerClickListener != null)
		{
			mapMarker.markerClickListener.onMarkerClick(mapMarker);
		}
		// Returning false keeps the map's default behaviour of moving to the marker and opening
		// its info window.
		return false;
	}

	@Override
	public void onMyLocationChange(Location location) {
		if(location == null)
			return;
		// A fix at 0,0, or within 1e-8 degrees of it on both axes, is treated as no fix and
		// ignored.
		if(((location.getLongitude() == 0) && (location.getLatitude() == 0))
				|| ((location.getLongitude() < 0.00000001) && (location.getLatitude() < 0.00000001)
						&& (location.getLongitude() > -0.00000001) && (location.getLatitude() > -0.00000001))) { return; }
		// With the compass on, the first fix creates the compass marker and later fixes move and
		// re-rotate it.
		if(compassEnabled)
		{
			if(locationMarker == null)
			{
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_compass));
				markerOptions.anchor(0.5f, 0.5f);
				markerOptions.rotation(-googleMap.getCameraPosition().bearing);
				locationMarker = googleMap.addMarker(markerOptions);
			} else
			{
				locationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
				locationMarker.setRotation(-googleMap.getCameraPosition().bearing);
			}
		}
		// The listener is told of every accepted fix, whether or not the compass is on, as a
		// GeoPoint of type 2.
		if(locationListener != null)
		{
			locationListener.onMyLocationChanged(new GeoPoint(2, location.getLatitude(), location.getLongitude()));
		}
	}

	@Override
	public void onPause() {
		// Both flags keep their values while paused, so onResume can restore location and the
		// sensor from them.
		super.onPause();
		if(googleMap != null)
			googleMap.setMyLocationEnabled(false);
		if(compassEnabled)
			sensorManager.unregisterListener(sensorListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(googleMap != null)
			googleMap.setMyLocationEnabled(myLocationEnabled);
		if(compassEnabled)
			sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void setMyLocationEnabled(boolean enabled) {
		// Stored so that onMapReady and onResume can apply it once the map exists.
		myLocationEnabled = enabled;
		if(googleMap != null)
			googleMap.setMyLocationEnabled(enabled);
	}

	@Override
	public void setOnFMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
	}

	@Override
	public void setOnFMapStatusChangedListener(OnMapStatusChangedListener listener) {
		statusListener = listener;
	}

	@Override
	public void setOnFMyLocationListener(OnMyLocationListener listener) {
		locationListener = listener;
	}

	@Override
	public void setOnGeocodeListener(OnGeocodeListener listener) {
		geocodeListener = listener;
	}

	@Override
	public void setOnPopClickListener(OnPopClickListener listener) {
		popClickListener = listener;
	}

	/**
	 * One view, inflated once per adapter, is returned for every marker. bindContent rewrites each
	 * part of it every time, and the three button listeners are swapped for those of the marker
	 * being shown.
	 */
	class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View						infoView;
		private View.OnClickListener	firstClickListener;

		private View.OnClickListener	secondClickListener;
		private View.OnClickListener	thirdClickListener;

		MarkerInfoWindowAdapter() {
			infoView = LayoutInflater.from(getActivity()).inflate(R.layout.marker_info_window, null);
			infoView.findViewById(R.id.firstBtn).setOnTouchListener(
					new InfoWindowTouchListener(infoView.findViewById(R.id.firstBtn))
					{
						@Override
						protected void onClickConfirmed(View view, Marker marker) {
							if(firstClickListener != null)
								firstClickListener.onClick(view);
						}
					});
			infoView.findViewById(R.id.secondBtn).setOnTouchListener(
					new InfoWindowTouchListener(infoView.findViewById(R.id.secondBtn))
					{
						@Override
						protected void onClickConfirmed(View view, Marker marker) {
							if(secondClickListener != null)
							{
								secondClickListener.onClick(view);
							}
						}
					});
			infoView.findViewById(R.id.thirdBtn).setOnTouchListener(
					new InfoWindowTouchListener(infoView.findViewById(R.id.thirdBtn))
					{
						@Override
						protected void onClickConfirmed(View view, Marker marker) {
							if(thirdClickListener != null)
								thirdClickListener.onClick(view);
						}
					});
		}

		private void bindContent(Marker marker, View view) {
			MapMarker mapMarker = markerMap.get(marker);
			TextView titleUi = view.findViewById(R.id.title);
			TextView snippetUi = view.findViewById(R.id.snippet);
			// markerMap must hold this marker, because mapMarker is not null-checked.
			firstClickListener = mapMarker.getHistoryClickListener();
			secondClickListener = mapMarker.getInfoClickListener();
			thirdClickListener = mapMarker.getNaviClickListener();
			if(mapMarker.getTitle() != null)
			{
				titleUi.setText(mapMarker.getTitle());
				view.findViewById(R.id.top).setVisibility(View.VISIBLE);
				view.findViewById(R.id.divided).setVisibility(View.VISIBLE);
			} else
			{
				view.findViewById(R.id.top).setVisibility(View.GONE);
				view.findViewById(R.id.divided).setVisibility(View.GONE);
			}
			snippetUi.setText(mapMarker.getSnippet());
			// A battery of -1 or below hides the line. Otherwise the first threshold above the
			// value picks the bar: 35 gives bar_40, and 80 or more gives the full bar.
			if(mapMarker.getBattery() > -1)
			{
				TextView price = view.findViewById(R.id.price);
				ImageView bar = view.findViewById(R.id.bar);
				price.setText(mapMarker.getBattery() + "%");
				if(mapMarker.getBattery() < 10)
				{
					bar.setImageResource(R.drawable.bar_10);
				} else if(mapMarker.getBattery() < 20)
				{
					bar.setImageResource(R.drawable.bar_20);
				} else if(mapMarker.getBattery() < 40)
				{
					bar.setImageResource(R.drawable.bar_40);
				} else if(mapMarker.getBattery() < 60)
				{
					bar.setImageResource(R.drawable.bar_60);
				} else if(mapMarker.getBattery() < 80)
				{
					bar.setImageResource(R.drawable.bar_80);
				} else
				{
					bar.setImageResource(R.drawable.bar);
				}
				view.findViewById(R.id.priceLine).setVisibility(View.VISIBLE);
			} else
			{
				view.findViewById(R.id.priceLine).setVisibility(View.GONE);
			}
			// The container follows the marker's visible flag, because the view is reused.
			if(mapMarker.isVisible())
				view.findViewById(R.id.container).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.container).setVisibility(View.GONE);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// A marker without a title gets no custom window; titles are set from the snippet in
			// addMarker.
			if((marker.getTitle() == null) || (marker.getTitle().length() <= 0))
				return null;
			bindContent(marker, infoView);
			wrapperLayout.setInfoWindow(marker, infoView, infoWindowHeight);
			return infoView;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

	/**
	 * Turns touches on an info-window button into clicks. A touch inside the button's bounds
	 * starts a press on DOWN, and UP schedules confirmation 150 ms later. CANCEL, or any event
	 * outside the bounds, ends the press without a click.
	 */
	public abstract class InfoWindowTouchListener implements View.OnTouchListener {
		private final View		view;
		private final Handler	handler		= new Handler();

		private Marker				marker;
		private boolean			pressed	= false;

		public InfoWindowTouchListener(View view) {
			this.view = view;
		}

		protected abstract void onClickConfirmed(View view, Marker marker);

		/**
		 * Runs 150 ms after UP and fires only if the press is still active, so a cancel or an
		 * out-of-bounds touch in that time drops the click.
		 */
		private Runnable	confirmClickRunnable	= new Runnable()
													{
														public void run() {
															if(cancelPress())
															{
																onClickConfirmed(view, marker);
															}
														}
													};

		/**
		 * Returns true only when a press was active, so one press fires onClickConfirmed at most once.
		 * The info window is shown again because the map renders it as a static image, and
		 * redrawing it makes the pressed state visible.
		 */
		private boolean cancelPress() {
			if(pressed)
			{
				pressed = false;
				handler.removeCallbacks(confirmClickRunnable);
				if(marker != null)
				{
					marker.showInfoWindow();
				}
				return true;
			}
			return false;
		}

		/**
		 * A second DOWN during an active press changes nothing.
		 */
		private void startPress() {
			if(!pressed)
			{
				pressed = true;
				handler.removeCallbacks(confirmClickRunnable);
				if(marker != null)
				{
					marker.showInfoWindow();
				}
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The bounds test compares the event's coordinates with the button's own width and
			// height.
			if((0 <= event.getX()) && (event.getX() <= view.getWidth()) && (0 <= event.getY())
					&& (event.getY() <= view.getHeight()))
			{
				switch(event.getActionMasked())
				{
					case MotionEvent.ACTION_DOWN:
						startPress();
						break;

					case MotionEvent.ACTION_UP:
						handler.postDelayed(confirmClickRunnable, 150);
						break;

					case MotionEvent.ACTION_CANCEL:
						cancelPress();
						break;
				}
			} else
			{
				cancelPress();
			}

			// Returning false leaves the event unconsumed for other handlers.
			return false;
		}
	}
}
