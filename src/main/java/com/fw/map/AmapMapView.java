/*
 * Adapts the AMap SDK to the app's MapView2 interface inside a fragment that hosts an AMap
 * MapFragment. Callers add markers, smooth-moving markers, lines and tile layers by id. overlayMap
 * keys each overlay by id for later updates and removals, and markerMap maps each AMap Marker back
 * to its MapMarker for clicks and info windows. Before the map exists, a status and the location
 * flag are only stored, and onActivityCreated applies them. Camera moves update mapStatus and are
 * reported through a debounced timer and statusHandler. AMap's location source calls activate and
 * deactivate to start and stop a location client, whose fixes move the map's location dot and an
 * optional own marker.
 */
package com.fw.map;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.fw.gps.util.Application;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AmapMapView extends BaseMapFragment implements  MapView2,
																AMap.OnCameraChangeListener , LocationSource, AMapLocationListener,  AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener {
	/**
	 * Keyed by overlay id across all overlay kinds. Lookups cast the entry to the kind being
	 * handled, so an id must not be shared between a marker and another kind of overlay.
	 */
	private ConcurrentMap<String, Overlay2>  overlayMap;
	/**
	 * Reverse index from the AMap Marker to the app marker, used by the info window adapter,
	 * marker clicks and info window clicks.
	 */
	private ConcurrentMap<Marker, MapMarker>  markerMap;
	private Context context;
	private MapStatus2 mapStatus = new MapStatus2();
	private AMap aMap;
	/**
	 * The AMap Marker whose info window is open. onCameraChange shows it again after each camera
	 * change.
	 */
	private Marker selectedMarker;
	/**
	 * Own-position marker drawn from location fixes while locationMarkerVisible is true. It is not
	 * in markerMap, and it has no title, so it never gets the custom info window.
	 */
	private Marker locationMarker;
	private OnLocationChangedListener locationChangedListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private MyLocationStyle locationStyle;
	private boolean myLocationEnabled;
	private boolean locationMarkerVisible;
	private Polygon maskPolygon;
	private TileOverlay tdtStandardOverlay, tdtSatelliteOverlay, tdtStandardMarkOverlay, tdtSatelliteMarkOverlay, googleStandardOverlay,googleSatelliteOverlay;
	// coordType 1: points are placed by their WGS-84 coordinates, otherwise by their GCJ-02 coordinates
	private int mapMode, coordType;
	private MapView2.OnMapStatusChangedListener statusChangedListener;
	private MapView2.OnGeocodeListener  geocodeListener;
	private MapView2.OnPopClickListener  popClickListener;
	private MapView2.OnMapLoadedListener  mapLoadedListener;
	private MapView2.OnMyLocationListener  myLocationListener;
	private Timer timer;
	/**
	 * Loaded once on the first filled polyline, shared by every later one, and recycled in
	 * onDestroy.
	 */
	BitmapDescriptor lineTexture;
	/**
	 * A Handler made with no looper binds to the thread that constructs this fragment. Timer
	 * callbacks can therefore reach statusChangedListener on that thread.
	 */
	private Handler statusHandler = new Handler() {
		public void handleMessage(Message msg) {  
			if (Application.isDebug) {
        		Log.i("MapView", "GDMapView.OnFMapStatusChanged:" + mapStatus.toString());
        	}
			if (statusChangedListener != null) {
				statusChangedListener.onMapStatusChanged(mapStatus);
			}
		};
	};
	/**
	 * Receives the address line posted by the reverseGeocode worker thread and hands it to
	 * geocodeListener on this handler's thread. Exceptions thrown by the listener are caught and
	 * printed here.
	 */
	private Handler geocodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (geocodeListener != null) {
					geocodeListener.onGeocode((String)msg.obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Uses the application context rather than an activity, so the map initializer and the
	 * location client do not keep an activity alive. Both maps start empty.
	 */
	public AmapMapView () {
		context = Application.getInstance();
		try {
			MapsInitializer.initialize(context);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		overlayMap = new ConcurrentHashMap<String, Overlay2>();
		markerMap = new ConcurrentHashMap<Marker, MapMarker>();
	}
	/**
	 * Renders a drawable at its intrinsic size. Opaque drawables use RGB_565 and all others use
	 * ARGB_8888, so transparency is kept. The intrinsic width and height must be positive, because
	 * Bitmap.createBitmap rejects a zero or negative size.
	 */
	static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
	public static AmapMapView create () {
		return new AmapMapView();
	}
	
	@Override
	public void setMapStatus(final MapStatus2 mapStatus) {
		if (Application.isDebug) {
    		Log.i("MapView", "GDMapView.setMapStatus:" + mapStatus.toString());
    	}
		this.mapStatus = mapStatus;
		if (aMap != null) {
			// Detached here and attached again at the end, so onCameraChange and
			// onCameraChangeFinish are not registered while the moves below are issued.
			aMap.setOnCameraChangeListener(null);  
			if (mapStatus.getNorthEast() != null && mapStatus.getSouthWest() != null) {
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				boundsBuilder.include(new LatLng(coordType == 1 ? mapStatus.getNorthEast().getWgs84Lat() : mapStatus.getNorthEast().getGcj02Lat(), 
												coordType == 1 ? mapStatus.getNorthEast().getWgs84Lon() : mapStatus.getNorthEast().getGcj02Lon()));
				boundsBuilder.include(new LatLng(coordType == 1 ? mapStatus.getSouthWest().getWgs84Lat() : mapStatus.getSouthWest().getGcj02Lat(), 
						coordType == 1 ? mapStatus.getSouthWest().getWgs84Lon() : mapStatus.getSouthWest().getGcj02Lon()));
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0));
			} else if (mapStatus.getCenter() != null && mapStatus.getZoom() > 0) {
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coordType == 1 ? mapStatus.getCenter().getWgs84Lat() : mapStatus.getCenter().getGcj02Lat(), 
											coordType == 1 ? mapStatus.getCenter().getWgs84Lon() : mapStatus.getCenter().getGcj02Lon()), mapStatus.getZoom()));
			} else if (mapStatus.getCenter() != null) {
				aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(coordType == 1 ? mapStatus.getCenter().getWgs84Lat() : mapStatus.getCenter().getGcj02Lat(), 
						coordType == 1 ? mapStatus.getCenter().getWgs84Lon() : mapStatus.getCenter().getGcj02Lon())));
			} else if (mapStatus.getZoom() > 0) {
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target, mapStatus.getZoom()));
			}
			aMap.setOnCameraChangeListener(this);  
		}
	}
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		locationChangedListener = listener;
		if (locationClient == null) {
			if (locationStyle == null) {
				locationStyle = new MyLocationStyle();//初始化定位蓝点样式类
				locationStyle.myLocationType(5);
				locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.contact_marker));
				locationStyle.interval(2000); 
				locationStyle.showMyLocation(true);
				aMap.setMyLocationStyle(locationStyle);//设置定位蓝点的Style
			}
			try {
				locationClient = new AMapLocationClient(context);
				locationOption = new AMapLocationClientOption();
				// 设置定位监听
				locationClient.setLocationListener(this);
				// 设置为高精度定位模式
				locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				// 设置定位参数
				locationClient.setLocationOption(locationOption);
				// 启动定位
				locationClient.startLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void addMarker(MapMarker marker) {
		if (aMap != null) {
			MapMarker oldMarker = (MapMarker)overlayMap.get(marker.getId());
			// Update path. The AMap Marker is kept and only its icon, rotation, title and position
			// change, so the selection and click mapping stay attached to it.
			if (oldMarker != null && oldMarker.getInternalObject() != null) {
				Marker internalMarker = (Marker)oldMarker.getInternalObject();
				if (marker.getOverlayType() == Overlay2.TYPE_MARKER || marker.getOverlayType() == Overlay2.TYPE_INFO_WINDOW) {
					// infoType holds the icon id used the last time, as set at the end of this
					// method. The bitmap is rebuilt only when the id changed. For example, a call
					// with the same icon id and a new position moves the marker without decoding
					// the image.
					if (marker.getIconId() != oldMarker.getInfoType()) {
						internalMarker.setIcon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(getResources().getDrawable(marker.getIconId()))));
					}
					if (marker.getDirection() != -1) {
						// the direction is a heading in degrees, and -1 means none. The rotation is
						// 360 minus the heading, because AMap rotates counter-clockwise: a heading
						// of 90 gives 270.
						internalMarker.setRotateAngle((360 - marker.getDirection()) % 360);
					}
				} else if (marker.getOverlayType() == Overlay2.TYPE_CIRCLE) {
					// Circle markers reuse the bubble layout inflated on their first add. Only the
					// icon image inside it is swapped, and the layout is passed on to the new
					// MapMarker object so the next update finds it.
					View layout = (View)oldMarker.getUserData();
					if (marker.getIconId() != oldMarker.getInfoType()) {
						ImageView icon = layout.findViewById(R.id.icon);
						icon.setImageResource(marker.getIconId());
						internalMarker.setIcon(BitmapDescriptorFactory.fromView(layout));
					}
					marker.setUserData(oldMarker.getUserData());
				}
				// An empty or null snippet leaves the previous title in place, so the info window
				// keeps its old text rather than being cleared.
				if (marker.getSnippet() != null && marker.getSnippet().length() > 0) {
					internalMarker.setTitle(marker.getSnippet());
				}
				internalMarker.setPosition(new LatLng(coordType == 1 ? marker.getPosition().getWgs84Lat() : marker.getPosition().getGcj02Lat(), 
						coordType == 1 ? marker.getPosition().getWgs84Lon() : marker.getPosition().getGcj02Lon()));
				// The same AMap Marker is reused, so markerMap keeps this Marker key and now maps it
				// to the new MapMarker object, as overlayMap does.
				markerMap.put(internalMarker, marker);
				marker.setInternalObject(internalMarker);
			} else {
				// Create path for an id that is not yet on the map.
				MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(coordType == 1 ? marker.getPosition().getWgs84Lat() : marker.getPosition().getGcj02Lat(), 
						coordType == 1 ? marker.getPosition().getWgs84Lon() : marker.getPosition().getGcj02Lon()));
				if (marker.getOverlayType() == Overlay2.TYPE_MARKER) {
					// Plain markers are centered on their point. Info-window markers anchor
					// at the bottom middle, so the icon's tip sits on the point.
					options.icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(getResources().getDrawable(marker.getIconId())))).anchor(0.5f, 0.5f);
					if (marker.getDirection() != -1) {
						options.rotateAngle((360 - marker.getDirection()) % 360);
					}
				} else if (marker.getOverlayType() == Overlay2.TYPE_INFO_WINDOW) {
					options.icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(getResources().getDrawable(marker.getIconId())))).anchor(0.5f, 1f);
				} else if (marker.getOverlayType() == Overlay2.TYPE_CIRCLE) {
					// The bubble shows the icon and the marker title. The layout is kept as user
					// data so later updates can change its icon without inflating again.
					View layout = LayoutInflater.from(getActivity()).inflate(R.layout.amap_point_bubble, null);
					TextView textView = layout.findViewById(R.id.tv_title);
					ImageView icon =layout.findViewById(R.id.icon);
					Drawable image = context.getResources().getDrawable(marker.getIconId());
					icon.setImageDrawable(image);
					textView.setText(marker.getTitle());
					marker.setUserData(layout);
					options.icon(BitmapDescriptorFactory.fromView(layout)).anchor((image.getIntrinsicWidth() / 2.0f) / layout.getWidth(), 0.5f);
					options.setInfoWindowOffset(image.getIntrinsicWidth() / 2 - layout.getWidth() / 2, 0);
				}
				// The snippet becomes the AMap title. PopupInfoWindowAdapter only builds its
				// window for markers with a non-empty title, and setSelectedMarker only opens one
				// when the snippet is non-empty.
				if (marker.getSnippet() != null && marker.getSnippet().length() > 0) {
					options.title(marker.getSnippet());
				}
				Marker internalMarker = aMap.addMarker(options);
				markerMap.put(internalMarker, marker);
				marker.setInternalObject(internalMarker);
			}
			// Records the icon id now in use, for the change check in the next update.
			marker.setInfoType(marker.getIconId());
			overlayMap.put(marker.getId(), marker);
			// If this marker was open, its info window is opened again through setSelectedMarker
			// so it shows the new snippet and position.
			if (selectedMarker == marker.getInternalObject()) {
				setSelectedMarker(marker);
			}
		}
	}
	@Override
	public void removeCircle(CircleOverlay overlay) {
		Overlay2 oldOverlay = overlayMap.get(overlay.getId());
		if (oldOverlay != null && oldOverlay.getInternalObject() != null) {
			SmoothMoveMarker  internalMarker = (SmoothMoveMarker)oldOverlay.getInternalObject();
			internalMarker.removeMarker();
			markerMap.remove(internalMarker);
			overlayMap.remove(overlay.getId());
		}
	}
	
	@Override
	public void setZoomLevel(float zoomLevel) {
		if (zoomLevel > aMap.getMaxZoomLevel()) {
			zoomLevel = aMap.getMaxZoomLevel();
		} else if (zoomLevel < aMap.getMinZoomLevel()) {
			zoomLevel = aMap.getMinZoomLevel();
		}
		if (zoomLevel != aMap.getCameraPosition().zoom) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target, zoomLevel));
			mapStatus.setZoom(zoomLevel);
		}
	}
	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}
	
	@Override
	public void reverseGeocode(final GeoPoint point) {
		new Thread(new Runnable(){
				@Override
				public void run() {
					Geocoder geocoder = new Geocoder(context);
					try {
						List<Address> addressList = geocoder.getFromLocation(point.getGcj02Lat(), point.getGcj02Lon(), 5);
						if (addressList.size() > 0) {
							Message msg = new Message();
							msg.obj = addressList.get(0).getAddressLine(0);
							geocodeHandler.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
	}
	@Override
	public void addPolygon(PolygonOverlay overlay) {
		if (aMap != null) {
			PolygonOverlay oldOverlay = (PolygonOverlay)overlayMap.get(overlay.getId());
			if (oldOverlay != null && oldOverlay.getInternalObject() != null) {
				Polyline polyline = (Polyline)oldOverlay.getInternalObject();  
				polyline.remove();
			} 
			PolylineOptions options = new PolylineOptions();  
			for (int i = 0 ; i < overlay.getPoints().size(); i++) {
				options.add(new LatLng(coordType == 1 ? overlay.getPoints().get(i).getWgs84Lat() : overlay.getPoints().get(i).getGcj02Lat(),
										coordType == 1 ? overlay.getPoints().get(i).getWgs84Lon() : overlay.getPoints().get(i).getGcj02Lon()));
			}
			//点线
			if (overlay.isFilled()) {
				if (lineTexture == null) {
					lineTexture = BitmapDescriptorFactory.fromResource(R.drawable.custtexture);
				}
				options.setDottedLine(true);
				options.setCustomTexture(lineTexture); 
				options.width(32);
			} else {
				options.color(overlay.getStrokeColor());
				options.width(overlay.getStrokeWidth());
			}
			options.zIndex(100);
			overlay.setInternalObject(aMap.addPolyline(options));
		}
		overlayMap.put(overlay.getId(), overlay);
	}
	@Override
	public void clearOverlays() {
		// The id maps are emptied even when the map is not there, so no stale entry survives.
		if (aMap != null) {
			// aMap.clear() also removes the mask polygon, the tile overlays and the own marker, so
			// the fields let them go: setMapType and the next fix build them again.
			aMap.clear();
			maskPolygon = null;
			tdtStandardOverlay = tdtSatelliteOverlay = tdtStandardMarkOverlay = tdtSatelliteMarkOverlay = googleStandardOverlay = googleSatelliteOverlay = null;
			locationMarker = null;
			selectedMarker = null;
		}
		overlayMap.clear();
		markerMap.clear();
	}
	
	
	@Override
	public MapStatus2 getMapStatus() {
		if (aMap != null) {
			if (mapStatus == null || mapStatus.getCenter() == null || mapStatus.getNorthEast() == null || mapStatus.getSouthWest() == null) {
				GeoPoint center, northEast, southWest;
				// GeoPoint gets the same code as coordType (1 or 2), which tags the raw map
				// coordinates with the system the map is drawing in.
				northEast = new GeoPoint(coordType == 1 ? 1 : 2, aMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude, aMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
				southWest= new GeoPoint(coordType == 1 ? 1 : 2, aMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude, aMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
				center = new GeoPoint(coordType == 1 ? 1 : 2, aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude);
				mapStatus.setZoom(aMap.getCameraPosition().zoom);
				mapStatus.setCenter(center);
				mapStatus.setNorthEast(northEast);
				mapStatus.setSouthWest(southWest);
			}
		}
		return mapStatus;
	}
	
	@Override
	public float getMaxZoomLevel() {
		return aMap.getMaxZoomLevel();
	}
	@Override
	public float getMinZoomLevel() {
		return aMap.getMinZoomLevel();
	}
		
	@Override
	public void setSelectedMarker(MapMarker marker) {
		Overlay2 oldOverlay = overlayMap.get(marker.getId());
		if (oldOverlay != null && oldOverlay.getInternalObject() != null && oldOverlay.getInternalObject().getClass() == Marker.class) {
			if (marker.getSnippet() != null && marker.getSnippet().length() > 0) {
				Marker internalMarker = (Marker)oldOverlay.getInternalObject();
				if (selectedMarker != null && selectedMarker != internalMarker) {
					selectedMarker.hideInfoWindow();
				}
				selectedMarker = internalMarker;
				internalMarker.showInfoWindow();	
			}
		}
	}
	@Override
	public void addCircle(final CircleOverlay overlay) {
		if (aMap != null) {
			CircleOverlay oldOverlay = (CircleOverlay)overlayMap.get(overlay.getId());
			SmoothMoveMarker internalMarker;
			if (oldOverlay != null && oldOverlay.getInternalObject() != null) {
				internalMarker = (SmoothMoveMarker)oldOverlay.getInternalObject();
				overlay.setInternalObject(internalMarker);
			} else {
				internalMarker = new SmoothMoveMarker(aMap);
				overlay.setInternalObject(internalMarker);
				// onOverlayChanged stops the movement and onOverlayRemoved starts it, each acting
				// on the smooth marker stored in the overlay.
				overlay.setChangeListener(new CircleOverlay.OnOverlayChangeListener() {
					@Override
					public void onOverlayChanged(CircleOverlay overlay) {
						SmoothMoveMarker internalMarker = (SmoothMoveMarker)overlay.getInternalObject();
						internalMarker.stopMove();
					}
					@Override
					public void onOverlayRemoved(CircleOverlay overlay) {
						SmoothMoveMarker internalMarker = (SmoothMoveMarker)overlay.getInternalObject();
						internalMarker.startSmoothMove();
					}
				});
				List<LatLng> internalPoints = new LinkedList<LatLng>();
				for (int i = 0 ; i < overlay.getOutline().size(); i++) {
					internalPoints.add(new LatLng(coordType == 1 ? overlay.getOutline().get(i).getWgs84Lat() : overlay.getOutline().get(i).getGcj02Lat(), 
							coordType == 1 ? overlay.getOutline().get(i).getWgs84Lon() : overlay.getOutline().get(i).getGcj02Lon()));
				}
				internalMarker.setPoints(internalPoints);
				internalMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
					@Override
					public void move(double distance) {
						// The distance reported during movement is forwarded through
						// radiusChangeListener.onRadiusChanged, when one is set.
						if (overlay.radiusChangeListener != null) {
							overlay.radiusChangeListener.onRadiusChanged(overlay, distance);
						}
					}
				});
			}
			// A direction of -1 means no heading; the duration is the total move time.
			internalMarker.setDescriptor(BitmapDescriptorFactory.fromResource(overlay.getIconId()));
			if (overlay.getDirection() != -1) {
				internalMarker.setRotate((360 - overlay.getDirection()) % 360);
			}
			
			internalMarker.setTotalDuration(overlay.getDuration());
			overlayMap.put(overlay.getId(), overlay);
		}
		
	}
	@Override
	public void addPoints(List<GeoPoint> points) {
		if (aMap != null && points.size() >= 2) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0 ; i < points.size(); i++) {
				builder.include(new LatLng(coordType == 1 ? points.get(i).getWgs84Lat() : points.get(i).getGcj02Lat(), 
						coordType == 1 ? points.get(i).getWgs84Lon() : points.get(i).getGcj02Lon()));
			}
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
		}
	}
	
	
	@Override
	public void removeMarker(MapMarker marker) {
		Overlay2 oldOverlay = overlayMap.get(marker.getId());
		// The class check keeps this from removing smooth-move entries, which are removed through
		// removeCircle.
		if (oldOverlay != null && oldOverlay.getInternalObject() != null && oldOverlay.getInternalObject().getClass() == Marker.class) {
			Marker internalMarker = (Marker)oldOverlay.getInternalObject();
			internalMarker.remove();
			markerMap.remove(internalMarker);
			overlayMap.remove(marker.getId());
		}
	}
	@Override
	public void clearSelectedMarker() {
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
		selectedMarker = null;
	}
	@Override
	public void setMapType(int mode, int tileType) {
		mapMode = mode;
		if (aMap != null) {
			// mode 3: AMap's own tiles
			if (mapMode == 3) {
				// Switching to AMap's own tiles hides the mask and every custom tile layer, so
				// only the built-in map type shows.
				coordType = 2;
				if (tileType == 2) {
					if (maskPolygon != null) {
						maskPolygon.setVisible(false);
					}
					if (googleStandardOverlay != null) {
						googleStandardOverlay.setVisible(false);
					}
					if (googleSatelliteOverlay != null) {
						googleSatelliteOverlay.setVisible(false);
					}
					if (tdtStandardOverlay != null) {
						tdtStandardOverlay.setVisible(false);
					}
					if (tdtSatelliteOverlay != null) {
						tdtSatelliteOverlay.setVisible(false);
					}
					if (tdtStandardMarkOverlay != null) {
						tdtStandardMarkOverlay.setVisible(false);
					}
					if (tdtSatelliteMarkOverlay != null) {
						tdtSatelliteMarkOverlay.setVisible(false);
					}
					aMap.showBuildings(true);
					aMap.showIndoorMap(false);
					aMap.showMapText(true);
					aMap.getUiSettings().setLogoBottomMargin(0);
					aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				} else if (tileType == 1) {
					if (maskPolygon != null) {
						maskPolygon.setVisible(false);
					}
					if (googleStandardOverlay != null) {
						googleStandardOverlay.setVisible(false);
					}
					if (googleSatelliteOverlay != null) {
						googleSatelliteOverlay.setVisible(false);
					}
					if (tdtStandardOverlay != null) {
						tdtStandardOverlay.setVisible(false);
					}
					if (tdtSatelliteOverlay != null) {
						tdtSatelliteOverlay.setVisible(false);
					}
					if (tdtStandardMarkOverlay != null) {
						tdtStandardMarkOverlay.setVisible(false);
					}
					if (tdtSatelliteMarkOverlay != null) {
						tdtSatelliteMarkOverlay.setVisible(false);
					}
					aMap.getUiSettings().setLogoBottomMargin(0);
					aMap.showBuildings(true);
					aMap.showIndoorMap(false);
					aMap.showMapText(true);
					aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				}
			// mode 4: Google tiles over a mask polygon that hides AMap's own map
			} else if (mapMode == 4) {
				coordType = 2;
				// The mask is built once, hidden, from four corners spanning the whole globe. Mode
				// 5 shares the same polygon.
				if (maskPolygon == null) {
					PolygonOptions options = new PolygonOptions().zIndex(1).visible(false).fillColor(0xFFFBF8F3).strokeWidth(0); 
					options.add(new LatLng(-90, -180, false), new LatLng(-90, 180, false), new LatLng(90, 180, false), new LatLng(90, -180, false)); 
					maskPolygon = aMap.addPolygon(options);
				}
				maskPolygon.setVisible(true);
				aMap.getUiSettings().setLogoBottomMargin(-50);
				aMap.showBuildings(false);
				aMap.showIndoorMap(false);
				aMap.showMapText(false);
				aMap.setMapType(4);
				if (tileType == 2) {
					if (tdtStandardOverlay != null) {
						tdtStandardOverlay.setVisible(false);
					}
					if (tdtSatelliteOverlay != null) {
						tdtSatelliteOverlay.setVisible(false);
					}
					if (tdtStandardMarkOverlay != null) {
						tdtStandardMarkOverlay.setVisible(false);
					}
					if (tdtSatelliteMarkOverlay != null) {
						tdtSatelliteMarkOverlay.setVisible(false);
					}
					if (googleStandardOverlay != null) {
						googleStandardOverlay.setVisible(false);
					}
					// Reuses the satellite layer when it exists, and otherwise creates it at
					// zIndex 50 above the mask.
					if (googleSatelliteOverlay != null) {
						googleSatelliteOverlay.setVisible(true);
					} else {
						TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
						tileOverlayOptions.zIndex(50);
						tileOverlayOptions.tileProvider(new UrlTileProvider(context, "googlesatelite", GOOGLE_SATELLITE_URL, 4));
						googleSatelliteOverlay = aMap.addTileOverlay(tileOverlayOptions);
					}
				} else if (tileType == 1) {
					if (tdtStandardOverlay != null) {
						tdtStandardOverlay.setVisible(false);
					}
					if (tdtSatelliteOverlay != null) {
						tdtSatelliteOverlay.setVisible(false);
					}
					if (tdtStandardMarkOverlay != null) {
						tdtStandardMarkOverlay.setVisible(false);
					}
					if (tdtSatelliteMarkOverlay != null) {
						tdtSatelliteMarkOverlay.setVisible(false);
					}
					if (googleSatelliteOverlay != null) {
						googleSatelliteOverlay.setVisible(false);
					}
					if (googleStandardOverlay != null) {
						googleStandardOverlay.setVisible(true);
					} else {
						TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
						tileOverlayOptions.zIndex(50);
						tileOverlayOptions.tileProvider(new UrlTileProvider(context, "googlestandard", GOOGLE_STANDARD_URL, 4));
						googleStandardOverlay = aMap.addTileOverlay(tileOverlayOptions);
					}
				}
			// mode 5: Tianditu base and label tiles over the mask polygon
			}  else if (mapMode == 5) {
				// These tiles are placed by WGS-84 coordinates, so markers, lines and camera moves
				// are converted the same way from now on.
				coordType = 1;
				if (maskPolygon == null) {
					PolygonOptions options = new PolygonOptions().zIndex(1).visible(false).fillColor(0xFFFBF8F3).strokeWidth(0); 
					options.add(new LatLng(-90, -180, false), new LatLng(-90, 180, false), new LatLng(90, 180, false), new LatLng(90, -180, false)); 
					maskPolygon = aMap.addPolygon(options);
				}
				maskPolygon.setVisible(true);
				aMap.getUiSettings().setLogoBottomMargin(-50);
				aMap.showBuildings(false);
				aMap.showIndoorMap(false);
				aMap.showMapText(false);
				aMap.setMapType(4);
				if (tileType == 2) {
					if (googleStandardOverlay != null) {
						googleStandardOverlay.setVisible(false);
					}
					if (googleSatelliteOverlay != null) {
						googleSatelliteOverlay.setVisible(false);
					}
					if (tdtStandardOverlay != null) {
						tdtStandardOverlay.setVisible(false);
					}
					if (tdtStandardMarkOverlay != null) {
						tdtStandardMarkOverlay.setVisible(false);
					}
					if (tdtSatelliteOverlay != null) {
						tdtSatelliteOverlay.setVisible(true);
					}
					if (tdtSatelliteMarkOverlay != null) {
						tdtSatelliteMarkOverlay.setVisible(true);
					}
					// Base tiles sit at zIndex 50 and their label layer at 60, so labels draw over
					// imagery. When either one of the pair is missing, both are created again and
					// stored.
					if (tdtSatelliteOverlay == null || tdtSatelliteMarkOverlay == null) {
						TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
						tileOverlayOptions.zIndex(50);
						tileOverlayOptions.tileProvider(new UrlTileProvider(context, "tdtsatelitebase", "http://t{$s}.tianditu.gov.cn/DataServer?T=img_w&x=%d&y=%d&l=%d", 8));
						tdtSatelliteOverlay = aMap.addTileOverlay(tileOverlayOptions);
						tileOverlayOptions = new TileOverlayOptions();
						tileOverlayOptions.zIndex(60);
						tileOverlayOptions.tileProvider(new UrlTileProvider(context, "tdtsatelitemark", "http://t{$s}.tianditu.gov.cn/DataServer?T=cia_w&x=%d&y=%d&l=%d", 8));
						tdtSatelliteMarkOverlay = aMap.addTileOverlay(tileOverlayOptions);
					} 
				} else if (tileType == 1) {
					if (googleStandardOverlay != null) {
						googleStandardOverlay.setVisible(false);
					}
					if (googleSatelliteOverlay != null) {
						googleSatelliteOverlay.setVisible(false);
					}
					if (tdtStandardOverlay != null) {
						tdtStandardOverlay.setVisible(true);
					}
					if (tdtStandardMarkOverlay != null) {
						tdtStandardMarkOverlay.setVisible(true);
					}
					if (tdtSatelliteOverlay != null) {
						tdtSatelliteOverlay.setVisible(false);
					}
					if (tdtSatelliteMarkOverlay != null) {
						tdtSatelliteMarkOverlay.setVisible(false);
					}
					if (tdtStandardOverlay == null || tdtStandardMarkOverlay == null) {
						TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
						tileOverlayOptions.zIndex(50);
						tileOverlayOptions.tileProvider(new UrlTileProvider(context, "tdtstandardbase", "http://t{$s}.tianditu.gov.cn/DataServer?T=vec_w&x=%d&y=%d&l=%d", 8));
						tdtStandardOverlay = aMap.addTileOverlay(tileOverlayOptions);
						tileOverlayOptions = new TileOverlayOptions();
						tileOverlayOptions.zIndex(60);
						tileOverlayOptions.tileProvider(new UrlTileProvider(context, "tdtstandardmark", "http://t{$s}.tianditu.gov.cn/DataServer?T=cva_w&x=%d&y=%d&l=%d", 8));
						tdtStandardMarkOverlay = aMap.addTileOverlay(tileOverlayOptions);
					}
					
				}
			}
		}
		
	}
	
	/**
	 * Builds the custom info window from one view inflated once per adapter. Each fill rewrites
	 * every part of it.
	 */
	class PopupInfoWindowAdapter implements AMap.InfoWindowAdapter{
		private final View infoView;
		public PopupInfoWindowAdapter() {
			this.infoView = LayoutInflater.from(getActivity()).inflate(R.layout.amap_infowindow, null);
		}
		@Override  
		public View getInfoWindow(Marker marker) {
			if (marker.getTitle() != null && marker.getTitle().length() > 0) {
				fillInfoWindow(marker, infoView);
				return infoView;
			} else {
				return null;
			}
		}
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
		private void fillInfoWindow(Marker marker, View view){
			// The MapMarker is looked up by the AMap Marker. The adapter reuses one view for all
			// markers, so each fill resets the click handlers, texts and rows.
			MapMarker mapMarker  = markerMap.get(marker);
			TextView title = view.findViewById(R.id.text);
			TextView snippet = view.findViewById(R.id.snippet);
			view.findViewById(R.id.history).setOnClickListener(mapMarker.getHistoryClickListener());
			view.findViewById(R.id.info).setOnClickListener(mapMarker.getInfoClickListener());
			view.findViewById(R.id.navi).setOnClickListener(mapMarker.getNaviClickListener());
			if (mapMarker.getTitle() != null) {
				title.setText(mapMarker.getTitle());
				view.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
				view.findViewById(R.id.line1).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.title_layout).setVisibility(View.GONE);
				view.findViewById(R.id.line1).setVisibility(View.GONE);
			}
			snippet.setText(mapMarker.getSnippet());
			// A battery level of -1 or less hides the status row. Otherwise it is shown as a
			// percentage, and the icon bands are <10, <20, <40, <60, <80 and 80 or more.
			if (mapMarker.getBattery() > -1) {
				TextView gpsStatus = view.findViewById(R.id.gps_status);
				ImageView gpsStatusImg  = view.findViewById(R.id.gps_status_img);
				gpsStatus.setText(mapMarker.getBattery() + "%");
				if (mapMarker.getBattery() < 10) {
					gpsStatusImg.setImageResource(R.drawable.status_dead);
				} else if (mapMarker.getBattery() < 20) {
					gpsStatusImg.setImageResource(R.drawable.status_low_cap);
				} else if (mapMarker.getBattery() < 40) {
					gpsStatusImg.setImageResource(R.drawable.status_not_stand);
				} else if (mapMarker.getBattery() < 60) {
					gpsStatusImg.setImageResource(R.drawable.status_middle_cap);
				} else if (mapMarker.getBattery() < 80) {
					gpsStatusImg.setImageResource(R.drawable.status_enough);
				} else {
					gpsStatusImg.setImageResource(R.drawable.status_full_cap);
				}
				view.findViewById(R.id.gps_status_layout).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.gps_status_layout).setVisibility(View.GONE);
			}
			// The location view follows the marker's visible flag.
			if (mapMarker.isVisible()) {
				view.findViewById(R.id.location).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.location).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MapFragment mapFragment = new MapFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.map, mapFragment);
		ft.commit();
		aMap = mapFragment.getMap();
		aMap.setInfoWindowAdapter(new PopupInfoWindowAdapter());
		aMap.setOnCameraChangeListener(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);  
		aMap.getUiSettings().setZoomControlsEnabled(false);  
		aMap.getUiSettings().setScaleControlsEnabled(true);  
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setLocationSource(this);
		aMap.setMapTextZIndex(3);
		aMap.setMaxZoomLevel(aMap.getMaxZoomLevel() - 2);
		setMyLocationEnabled(myLocationEnabled);
		if (mapStatus != null) {
			setMapStatus(mapStatus);
		}
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}
	/**
	 * Called repeatedly during a move. The compass is shown only while the map is rotated. The own
	 * marker turns with the bearing, and the open info window is shown again so it stays with its
	 * marker.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		if (position.bearing != 0) {
			aMap.getUiSettings().setCompassEnabled(true);
		} else {
			aMap.getUiSettings().setCompassEnabled(false);
		}
		if (locationMarker != null) {
			locationMarker.setRotateAngle(position.bearing);
		}
		if (selectedMarker != null) {
			selectedMarker.showInfoWindow();
		}
	}
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		GeoPoint center, northEast, southWest;
		northEast = new GeoPoint(coordType == 1 ? 1 : 2, aMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude, aMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
		southWest= new GeoPoint(coordType == 1 ? 1 : 2, aMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude, aMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
		center = new GeoPoint(coordType == 1 ? 1 : 2, position.target.latitude, position.target.longitude);
		mapStatus.setZoom(position.zoom);
		mapStatus.setCenter(center);
		mapStatus.setNorthEast(northEast);
		mapStatus.setSouthWest(southWest);
		if (timer != null) {
			timer.cancel();
		}
		final Timer statusTimer = new Timer();
		timer = statusTimer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer runs on its own thread. The handler hands the callback to the thread
				// that created this fragment, where listeners may touch views. Only this task's
				// own timer is ended: the field may already hold a newer one.
				statusHandler.sendEmptyMessage(0);
				statusTimer.cancel();
			}
		}, 100);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map, container, false);
	} 
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		if (lineTexture != null) {
			lineTexture.recycle();//释放资源
		}
	}
	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
		selectedMarker = null;
		if (popClickListener != null) {
			popClickListener.onPopClick(markerMap.get(marker));
		}
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (locationChangedListener != null) {
			if (location != null
					&& location.getErrorCode() == 0) {
				if (coordType == 1) {
					GeoPoint point = new GeoPoint(2, location.getLatitude(), location.getLongitude());
					location.setLatitude(point.getWgs84Lat());
					location.setLongitude(point.getWgs84Lon());
				}
				locationChangedListener.onLocationChanged(location);
				if (locationMarkerVisible) {
					if (locationMarker == null) {
						MarkerOptions options = new MarkerOptions();
						options.position(new LatLng(location.getLatitude(), location.getLongitude()));  
						options.icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(getResources().getDrawable(R.drawable.amap_point)))).anchor(0.5f, 0.5f);
						options.zIndex(80);
						options.rotateAngle(aMap.getCameraPosition().bearing);
						locationMarker = aMap.addMarker(options);
					} else {
						locationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));  
						locationMarker.setRotateAngle(aMap.getCameraPosition().bearing);
					}
				}
				if (myLocationListener != null) {
					myLocationListener.onMyLocationChanged(new GeoPoint(coordType == 1 ? 1 : 2, location.getLatitude(), location.getLongitude()));
				}
			}
		}
		
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		MapMarker mapMarker = markerMap.get(marker);
		if (mapMarker != null && mapMarker.markerClickListener != null) {
			mapMarker.markerClickListener.onMarkerClick(mapMarker);
		}
		return false;
	}
	@Override
	public void onPause() {
		super.onPause();
		if (aMap != null) {
			aMap.setMyLocationEnabled(false);
		}
		deactivate();
	}
	@Override
	public void onResume() {
		super.onResume();
		locationStyle = null;
		if (aMap != null) {
			aMap.setMyLocationEnabled(myLocationEnabled);
		}
	}
	
	@Override
	public void setMyLocationEnabled(boolean myLocationEnabled) {
		this.myLocationEnabled = myLocationEnabled;
		if (aMap != null) {
			aMap.setMyLocationEnabled(myLocationEnabled);
		}
	}
	@Override
	public void setOnFMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}
	@Override
	public void setOnFMapStatusChangedListener(OnMapStatusChangedListener statusListener) {
		this.statusChangedListener = statusListener;
	}
	@Override
	public void setOnFMyLocationListener(OnMyLocationListener locationListener) {
		myLocationListener = locationListener;
	}
	@Override
	public void setOnGeocodeListener(OnGeocodeListener geocodeListener) {
		this.geocodeListener = geocodeListener;
	}
	@Override
	public void setOnPopClickListener(OnPopClickListener popClickListener) {
		this.popClickListener = popClickListener;
	}
	/**
	 * Hiding removes the own marker at once. Showing takes effect with the next location fix,
	 * which creates the marker again.
	 */
	public void setLocationMarkerVisible(boolean visible) {
		this.locationMarkerVisible = visible;
		if (!visible) {
			if (locationMarker != null) {
				locationMarker.remove();
				locationMarker = null;
			}
		}
	}
}
