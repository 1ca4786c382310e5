/*
 * Shows a Baidu map inside a fragment and implements the app's MapView2 interface over it:
 * markers, polylines, a popup for the selected marker, zoom and centre control, satellite
 * switching, the device's own location with a compass arrow, and reverse geocoding.
 * onActivityCreated embeds the SDK MapFragment and polls on a Timer until its map exists.
 * mapHandler then wires the SDK listeners on the handler's thread and replays the status and
 * location setting requested earlier. Zoom crosses the interface in the app's own scale and is
 * converted by FMapToBDMapZoom and BDMapToFMapZoom. itemsById and markerItems let updates, clicks
 * and removals find an overlay's item, while location, sensor and geocoder callbacks update the
 * map or forward results to the listeners set through the setOn methods.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fw.gps.util.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BaiduMapFragment extends BaseMapFragment implements MapView2 {
    /**
     * Shared status object. setMapStatus replaces it with the caller's own instance, and
     * notifyStatusChanged rewrites its fields in place before passing it to the status listener,
     * so the caller, getMapStatus and the listener all see one object.
     */
    private MapStatus2 mapStatus = new MapStatus2();
    private MapFragment mapFragment;
    private MapView mapView;
    private BaiduMap baiduMap;
    private Timer timer;
    /**
     * The single popup view. It stays null while no popup is shown, and setSelectedMarker rebinds
     * it in place instead of adding a second one.
     */
    private View popView = null;
    private TextView title;
    private TextView address;
    /**
     * Item whose popup is open. addMarker compares it with updated items so the popup follows its
     * marker.
     */
    private MapMarker selectedMarker;
    /**
     * Flat arrow drawn at the last fix while orientation is on. It is added straight to the map
     * and never enters markerItems, so clicks on it reach no MapMarker.
     */
    private Marker locationMarker;
    /**
     * Previous raw sensor heading in degrees. Changes of 1 degree or less from it do not redraw
     * the location.
     */
    private Double lastOrientation = 0.0D;
    /**
     * Last accepted location fix. The sensor listener reuses its position and radius when only the
     * heading changes.
     */
    private BDLocation lastLoc;
    /**
     * Heading in whole degrees sent with every MyLocationData, from either the sensor or a new
     * fix.
     */
    private int bAngle = 0;
    private MapView2.OnMapLoadedListener onLoadListener;
    private MapView2.OnMapStatusChangedListener onStatusChangeListener;
    private MapView2.OnMyLocationListener onLocationListener;
    private MapView2.OnPopClickListener onPopClickListener;
    private MapView2.OnGeocodeListener onGeocodeListener;
    /**
     * Created on the first enable and kept afterwards. It is null until then, which onPause and
     * onResume check.
     */
    LocationClient locClient;
    /**
     * Remembered so the choice survives until the map loads and across pause and resume.
     */
    private boolean showMyLocation;
    private boolean showOrientation;

    /**
     * Redraws the location dot with a new heading when the device turns. values[0] of the
     * orientation sensor is the azimuth in degrees.
     */
    private SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            double x = event.values[0];
            // The change is measured against the previous reading, not the last applied one. For
            // example, a move from 10.4 to 11.2 gives 0.8 and is skipped, while a move from 10.4
            // to 12.0 gives 1.6 and sets bAngle to 12.
            if (Math.abs(x - lastOrientation) > 1) {
                bAngle = (int) x;
                // Without a fix there is no position to attach the heading to, so only the angle
                // is kept for the next fix.
                if (lastLoc != null) {
                    MyLocationData ld = new MyLocationData.Builder()
                            .accuracy(lastLoc.getRadius())
                            .direction(bAngle)
                            .latitude(lastLoc.getLatitude())
                            .longitude(lastLoc.getLongitude())
                            .build();
                    baiduMap.setMyLocationData(ld);

                }
            }
            // Updated on every event, whether or not the map was redrawn.
            lastOrientation = x;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    /**
     * Created at field initialisation, so it runs on the thread that builds the fragment. The
     * Timer in onActivityCreated posts here so that all first map setup leaves the timer thread.
     */
    private Handler mapHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Shows the scale bar and hides the SDK zoom buttons.
                mapView.showScaleControl(true);
                mapView.showZoomControls(false);

                baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {

                    }

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

                    }

                    // Keeps the location arrow's rotation matched to the map's while the map is
                    // being rotated.
                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {
                        if (locationMarker != null) {
                            locationMarker.setRotate(mapStatus.rotate);
                        }
                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        if (locationMarker != null) {
                            locationMarker.setRotate(mapStatus.rotate);
                        }
                        // Listeners hear only the settled status at the end of a change, not each
                        // intermediate frame.
                        notifyStatusChanged(mapStatus);
                    }
                });
                baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Maps the SDK marker back to the MapMarker that owns it. Markers added
                        // outside addMarker, such as locationMarker, have no entry and are
                        // ignored.
                        MapMarker mapMarker = markerItems.get(marker);
                        if (mapMarker != null) {
                            if (mapMarker.markerClickListener != null) {
                                mapMarker.markerClickListener.onMarkerClick(mapMarker);
                            }
                        }
                        return false;
                    }
                });
                // Applies the location choice made before baiduMap existed. At that time
                // setMyLocationEnabled could only start the client.
                setMyLocationEnabled(showMyLocation);
                // Replays the status stored by any setMapStatus call made before the map was
                // ready. At that time the call could only store it.
                if (mapStatus != null) {
                    setMapStatus(mapStatus);
                }
                if (onLoadListener != null) {
                    onLoadListener.onMapLoaded();
                }
            } catch (Exception ex) {
                // Any failure during setup is printed and the remaining steps of this message are
                // skipped.
                ex.printStackTrace();
            }
        }
    };
    /**
     * Every marker and polyline keyed by its id, so markers and polylines share one id space. The
     * stored object is the latest item passed in for that id.
     */
    private ConcurrentMap<String, Overlay2> itemsById;
    /**
     * Reverse index from the SDK marker to the item that owns it, used by the click listener and
     * by removeMarker.
     */
    private ConcurrentMap<Marker, MapMarker> markerItems;
    private SensorManager mSensorManager;

    /**
     * Equatorial radius in metres, used only by the two zoom conversions.
     */
    private int earthR = 6378137;
    private double pi = 3.1415926536;

    /**
     * Turns the app's zoom into a Baidu level. The formula reduces to z + 19 - 1 -
     * log2(pi*earthR/256), about z + 1.744. For example, app zoom 15 becomes about 16.74.
     */
    private float FMapToBDMapZoom(float zoom) {
        return (float) (19 - Math.log(pi * earthR / (256 * Math.pow(2, (zoom - 1)))) / Math.log(2));
    }

    /**
     * Exact inverse of FMapToBDMapZoom: Baidu level b becomes about b - 1.744. For example, 16.74
     * goes back to 15.
     */
    private float BDMapToFMapZoom(float zoom) {
        return (float) ((Math.log(pi * earthR / (256 * Math.pow(2, (19 - zoom))))) / Math.log(2) + 1);
    }

    public static BaiduMapFragment newInstance() {
        return new BaiduMapFragment();
    }

    /**
     * Renders a view that was never attached to a window into a bitmap. An UNSPECIFIED spec with
     * size 0 lets the view take its natural size, and layout at the origin gives it bounds to draw
     * into.
     */
    public static Bitmap viewToBitmap(View view) {

        int mViewWidth = 0;//不设置宽
        int mViewHeight = 0; //不设置高
        int width = View.MeasureSpec.makeMeasureSpec(mViewWidth, View.MeasureSpec.UNSPECIFIED); //View类的静态类
        int height = View.MeasureSpec.makeMeasureSpec(mViewHeight, View.MeasureSpec.UNSPECIFIED);//根据View的实际宽高确定View
        view.measure(width, height);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The bitmap returned is the view's own drawing cache.
        view.buildDrawingCache();
        return view.getDrawingCache();

    }

    /**
     * Converts a Baidu status into mapStatus using the zoom scale above. The centre is the SDK
     * target.
     */
    private void notifyStatusChanged(MapStatus status) {
        // Copies the visible bounds and the centre from the SDK status. The zoom is converted back
        // to the app's scale.
        GeoPoint nePoint = new GeoPoint(3, status.bound.northeast.latitude, status.bound.northeast.longitude);
        GeoPoint swPoint = new GeoPoint(3, status.bound.southwest.latitude, status.bound.southwest.longitude);
        GeoPoint centerPoint = new GeoPoint(3, status.target.latitude, status.target.longitude);
        mapStatus.setZoom(BDMapToFMapZoom(status.zoom));
        mapStatus.setNorthEast(nePoint);
        mapStatus.setSouthWest(swPoint);
        mapStatus.setCenter(centerPoint);
        if (Application.isDebug) {
            Log.i("MapView", "BDMapView.OnFMapStatusChanged:" + mapStatus.toString());
        }
        if (onStatusChangeListener != null) {
            onStatusChangeListener.onMapStatusChanged(mapStatus);
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 20 dp at density 2.0 gives 40.5, which becomes 40.
     */
    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void addCircle(CircleOverlay item) {

    }

    @Override
    public void removeCircle(CircleOverlay item) {

    }

    /**
     * Calls baiduMap without a null check, so it must run after the map has loaded. Turning it on
     * draws the heading on the SDK's dot, and the arrow itself appears with the next location fix.
     */
    public void setOrientationEnabled(boolean enabled) {
        showOrientation = enabled;
        if (enabled) {
            baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, null));
            mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        } else {
            // The arrow is removed right away, and the location callback only rebuilds it while
            // showOrientation is true.
            if (locationMarker != null) {
                locationMarker.remove();
                locationMarker = null;
            }

            mSensorManager.unregisterListener(mListener);
        }
    }

    /**
     * Stores the request, then applies it only when the map exists. Otherwise mapHandler replays
     * it once the map loads.
     */
    @Override
    public void setMapStatus(MapStatus2 mapStatus2) {
        if (Application.isDebug) {
            Log.i("MapView", "BDMapView.setMapStatus:" + mapStatus2.toString());
        }
        this.mapStatus = mapStatus2;
        if (baiduMap != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            // A null centre keeps the current centre.
            if (mapStatus2.getCenter() != null) {
                builder.target(new LatLng(mapStatus2.getCenter().getBd09Lat(), mapStatus2.getCenter().getBd09Lon()));
            }
            // A zoom of 0 or less leaves the map's zoom as it is.
            if (mapStatus2.getZoom() > 0) {
                float zoom = FMapToBDMapZoom(mapStatus2.getZoom());
                // The level is held at least 2 below the SDK maximum and no lower than its
                // minimum. For example, if the SDK reports a maximum of 21, a request converting
                // to 20.5 becomes 19.
                if (zoom > baiduMap.getMaxZoomLevel() - 2)
                    zoom = baiduMap.getMaxZoomLevel() - 2;
                else if (zoom < baiduMap.getMinZoomLevel()) {
                    zoom = baiduMap.getMinZoomLevel();
                }
                // Writes the clamped value back in the app's scale, so the stored status reports
                // the zoom actually used. A cap at 19 becomes about 17.26.
                mapStatus2.setZoom(BDMapToFMapZoom(zoom));
                builder.zoom(zoom);
            }
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Creates the SDK marker the first time an id is seen, or when its earlier entry has no
     * marker. Otherwise it updates that marker in place. It does nothing until the map exists.
     */
    @Override
    public void addMarker(MapMarker item) {
        if (baiduMap != null) {
            //check in list and has internal object....
            MapMarker existing = (MapMarker) itemsById.get(item.getId());
            if (existing == null || existing.getInternalObject() == null) {
                //add
                MarkerOptions moption = new MarkerOptions();
                // Draws markers above polylines (100) and the location arrow (9).
                moption.zIndex(200);
                moption.position(new LatLng(item.getPosition().getBd09Lat(), item.getPosition().getBd09Lon()));
                if (item.getOverlayType() == Overlay2.TYPE_MARKER) {
                    // Centre anchor for rotating arrow icons. A direction of -1 means no heading was
                    // given.
                    moption.icon(BitmapDescriptorFactory.fromResource(item.getIconId())).anchor(0.5F, 0.5F);
                    if (item.getDirection() != -1) {
                        // Turns a clockwise heading into Baidu's counter-clockwise rotation. For
                        // example, direction 90 gives (360-90)%360 = 270, and direction 0 gives 0.
                        moption.rotate((360 - item.getDirection()) % 360);
                    }
                } else if (item.getOverlayType() == Overlay2.TYPE_INFO_WINDOW) {
                    // Bottom-centre anchor, so the tip of the icon sits on the point.
                    moption.icon(BitmapDescriptorFactory.fromResource(item.getIconId())).anchor(0.5F, 1F);
                } else if (item.getOverlayType() == Overlay2.TYPE_CIRCLE) {
                    // Circle and ground markers are an inflated icon with a title, turned into a
                    // bitmap. The view is kept as user data so later updates can redraw it.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.marker_circle, null);
                    TextView title = view.findViewById(R.id.title);
                    ImageView icon = view.findViewById(R.id.icon);
                    Drawable drawable = context.getResources().getDrawable(item.getIconId());
                    icon.setImageDrawable(drawable);
                    title.setText(item.getTitle());
                    item.setUserData(view);
                    Bitmap bitmap = viewToBitmap(view);
                    // The x anchor puts the point under the centre of the icon rather than the
                    // centre of the whole bitmap. For example, a 40 px icon in a 200 px bitmap
                    // gives 20/200 = 0.1, and a y of 0.5 centres it vertically.
                    moption.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(((float) drawable.getIntrinsicWidth() / 2) / bitmap.getWidth(), 0.5F);
                } else if (item.getOverlayType() == Overlay2.TYPE_GROUND) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.marker_circle, null);
                    TextView title = view.findViewById(R.id.title);
                    ImageView icon = view.findViewById(R.id.icon);
                    Drawable drawable = context.getResources().getDrawable(item.getIconId());
                    icon.setImageDrawable(drawable);
                    title.setText(item.getTitle());
                    item.setUserData(view);
                    Bitmap bitmap = viewToBitmap(view);
                    // Same as the circle case, except that y = 1 puts the point at the bottom
                    // edge.
                    moption.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(((float) drawable.getIntrinsicWidth() / 2) / bitmap.getWidth(), 1F);
                }
                // The snippet doubles as the marker title and as the popup text in
                // setSelectedMarker.
                if (item.getSnippet() != null && item.getSnippet().length() > 0) {
                    moption.title(item.getSnippet());
                }
                Marker marker = (Marker) baiduMap.addOverlay(moption);
                markerItems.put(marker, item);
                item.setInternalObject(marker);
            } else {
                Marker marker = (Marker) existing.getInternalObject();
                if (item.getOverlayType() == Overlay2.TYPE_MARKER || item.getOverlayType() == Overlay2.TYPE_INFO_WINDOW) {
                    // infoType holds the icon id used last time (set below), so the icon is
                    // reloaded only when the id changes.
                    if (item.getIconId() != existing.getInfoType()) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(item.getIconId()));
                    }
                    if (item.getDirection() != -1) {
                        marker.setRotate((360 - item.getDirection()) % 360);
                    }
                } else if (item.getOverlayType() == Overlay2.TYPE_CIRCLE || item.getOverlayType() == Overlay2.TYPE_GROUND) {
                    if (item.getIconId() != existing.getInfoType()) {
                        // Reuses the view inflated on the first add and changes only its icon
                        // before redrawing the bitmap.
                        View view = (View) existing.getUserData();
                        ImageView icon = view.findViewById(R.id.icon);
                        icon.setImageResource(item.getIconId());
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(view)));
                    }
                    // Passes the cached view to the new item, so the next update can still find
                    // it.
                    item.setUserData(existing.getUserData());
                }
                if (item.getSnippet() != null && item.getSnippet().length() > 0) {
                    marker.setTitle(item.getSnippet());
                }
                marker.setPosition(new LatLng(item.getPosition().getBd09Lat(), item.getPosition().getBd09Lon()));
                // A new MapMarker object for the same id now owns the SDK marker's clicks.
                markerItems.put(marker, item);
                item.setInternalObject(marker);
            }
            // Records the icon now shown, for the comparison on the next update.
            item.setInfoType(item.getIconId());
            itemsById.put(item.getId(), item);
            // Refreshes an open popup when its marker is updated. selectedMarker is compared with
            // the SDK marker by reference, through its own internal object.
            if (selectedMarker != null && selectedMarker.getInternalObject() == item.getInternalObject()) {
                setSelectedMarker(item);
            }
        }
    }

    /**
     * Converts and clamps like setMapStatus, but acts at once and needs the map to exist.
     */
    @Override
    public void setZoomLevel(float zoom) {
        float bd09Zoom = FMapToBDMapZoom(zoom);
        if (bd09Zoom > baiduMap.getMaxZoomLevel() - 2)
            bd09Zoom = baiduMap.getMaxZoomLevel() - 2;
        else if (bd09Zoom < baiduMap.getMinZoomLevel()) {
            bd09Zoom = baiduMap.getMinZoomLevel();
        }
        // An unchanged level causes no map update and no listener call.
        if (bd09Zoom != baiduMap.getMapStatus().zoom) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(bd09Zoom));
            mapStatus.setZoom(BDMapToFMapZoom(bd09Zoom));
            notifyStatusChanged(baiduMap.getMapStatus());
        }
    }

    /**
     * Each call builds a new GeoCoder on a fresh thread. The answer arrives in geoCoderListener
     * and reaches onGeocodeListener through geocodeHandler.
     */
    @Override
    public void reverseGeocode(final GeoPoint point) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeoCoder geoCoder = GeoCoder.newInstance();
                geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(new LatLng(point.getBd09Lat(), point.getBd09Lon()));
                geoCoder.reverseGeoCode(reverseGeoCodeOption);
            }
        }).start();
    }

    /**
     * Draws the item's points as a polyline. When the id is already on the map, the old line is
     * removed first, so repeated calls replace it instead of stacking lines.
     */
    @Override
    public void addPolygon(PolygonOverlay item) {
        if (baiduMap != null) {
            PolylineOptions polylineOption;
            PolygonOverlay existing = (PolygonOverlay) itemsById.get(item.getId());
            if (existing != null && existing.getInternalObject() != null) {
                Overlay polyline = (Overlay) existing.getInternalObject();
                polyline.remove();
            }
            List<LatLng> points = new ArrayList<>();
            for (int i = 0; i < item.getPoints().size(); i++) {
                points.add(new LatLng(item.getPoints().get(i).getBd09Lat(), item.getPoints().get(i).getBd09Lon()));
            }

            // Filled items get the textured arrow route line at width 15, and others use the
            // item's stroke colour and width.
            if (item.isFilled()) {
                if (roadArrowIcon == null) {
                    // Loaded once and shared by all filled lines. onDestroy recycles it.
                    roadArrowIcon = BitmapDescriptorFactory.fromAsset("map_bd_road_green_arrow.png");
                }
                polylineOption = new PolylineOptions().points(points).dottedLine(true).customTexture(roadArrowIcon).width(15).zIndex(100);
            } else {
                polylineOption = new PolylineOptions().points(points).color(item.getStrokeColor()).width(item.getStrokeWidth()).zIndex(100);
            }
            Overlay polyline = baiduMap.addOverlay(polylineOption);
            item.setInternalObject(polyline);
        }
        // Recorded even while the map is missing. Such an entry has no SDK line, so nothing is
        // removed when it is redrawn later.
        itemsById.put(item.getId(), item);
    }

    @Override
    public void clearOverlays() {
        if (baiduMap != null) {
            baiduMap.clear();
            // The arrow went with the other overlays; the next fix makes it again.
            locationMarker = null;
        }
        itemsById.clear();
        markerItems.clear();
    }

    /**
     * Fills the status from the SDK the first time a centre or bound is asked for, which also
     * notifies the status listener.
     */
    @Override
    public MapStatus2 getMapStatus() {
        if (baiduMap != null) {
            if (mapStatus == null
                    || mapStatus.getCenter() == null
                    || mapStatus.getNorthEast() == null
                    || mapStatus.getSouthWest() == null) {
                notifyStatusChanged(baiduMap.getMapStatus());
            }

        }
        return mapStatus;
    }

    /**
     * In Baidu's own levels, not the app scale that getMapStatus and setZoomLevel use.
     */
    @Override
    public float getMaxZoomLevel() {
        return baiduMap.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return baiduMap.getMinZoomLevel();
    }

    /**
     * Opens or refreshes the single popup for an item already added under its id. Items with an
     * empty snippet get no popup.
     */
    @Override
    public void setSelectedMarker(final MapMarker item) {
        if (itemsById.get(item.getId()) != null) {
            if (item.getSnippet() != null && item.getSnippet().length() > 0) {
                MapViewLayoutParams.Builder lp = new MapViewLayoutParams.Builder();
                lp.position(new LatLng(item.getPosition().getBd09Lat(), item.getPosition().getBd09Lon()));
                // Raises the popup 20 dp above the point so it clears the marker.
                lp.yOffset(-dpToPx(20));
                lp.align(4, 16);
                lp.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
                if (popView == null) {
                    popView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_marker, null);
                    title = popView.findViewById(R.id.sn);
                    address = popView.findViewById(R.id.sn_time);
                    // With no title, the moving and engine indicators are hidden along with it.
                    if (item.getTitle() != null) {
                        title.setText(item.getTitle());
                    } else {
                        popView.findViewById(R.id.is_moving).setVisibility(View.GONE);
                        popView.findViewById(R.id.engine_start).setVisibility(View.GONE);
                    }
                    address.setText(item.getSnippet());

                    // A battery value below 0 hides the battery block.
                    if (item.getBattery() > -1) {
                        TextView powerContent = popView.findViewById(R.id.power_content);
                        ImageView powerIcon = popView.findViewById(R.id.power_icon);
                        powerContent.setText(item.getBattery() + "%");
                        // Picks one of six icons by level: under 10, 10 to 19, 20 to 39, 40 to 59,
                        // 60 to 79, and 80 or more. For example, 35 selects power_3.
                        if (item.getBattery() < 10) {
                            powerIcon.setImageResource(R.drawable.power_1);
                        } else if (item.getBattery() < 20) {
                            powerIcon.setImageResource(R.drawable.power_2);
                        } else if (item.getBattery() < 40) {
                            powerIcon.setImageResource(R.drawable.power_3);
                        } else if (item.getBattery() < 60) {
                            powerIcon.setImageResource(R.drawable.power_4);
                        } else if (item.getBattery() < 80) {
                            powerIcon.setImageResource(R.drawable.power_5);
                        } else {
                            powerIcon.setImageResource(R.drawable.power_6);
                        }
                        popView.findViewById(R.id.power_icon_new).setVisibility(View.VISIBLE);
                    } else {
                        popView.findViewById(R.id.power_icon_new).setVisibility(View.GONE);
                    }
                    // The three action buttons are bound only when the popup is created, and use
                    // that item's listeners.
                    popView.findViewById(R.id.history_icon).setOnClickListener(item.getHistoryClickListener());
                    popView.findViewById(R.id.details).setOnClickListener(item.getInfoClickListener());
                    popView.findViewById(R.id.direction).setOnClickListener(item.getNaviClickListener());
                    // A new popup shows the speed icon for a visible item; a rebound one also hides
                    // it again.
                    if (item.isVisible()) {
                        popView.findViewById(R.id.speed_icon_new).setVisibility(View.VISIBLE);
                    }
                    // The tag holds the id, so a click reports the item currently shown even after
                    // the popup has been rebound to another marker.
                    popView.setTag(item.getId());
                    mapView.addView(popView, lp.build());
                    popView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking the popup closes it and hands its item, looked up again by
                            // the tag's id, to onPopClickListener.
                            if (v != popView) {
                                mapView.removeView(popView);
                            }
                            mapView.removeView(v);
                            popView = null;
                            if (onPopClickListener != null) {
                                onPopClickListener.onPopClick((MapMarker) itemsById.get(v.getTag()));
                            }
                        }
                    });
                } else {
                    // Rebinding sets both ways each indicator's visibility, because the view may
                    // carry the state of the previous item.
                    if (item.getTitle() != null) {
                        title.setText(item.getTitle());
                        popView.findViewById(R.id.is_moving).setVisibility(View.VISIBLE);
                        popView.findViewById(R.id.engine_start).setVisibility(View.VISIBLE);
                    } else {
                        title.setText(null);
                        popView.findViewById(R.id.is_moving).setVisibility(View.GONE);
                        popView.findViewById(R.id.engine_start).setVisibility(View.GONE);
                    }
                    address.setText(item.getSnippet());
                    if (item.getBattery() > -1) {
                        TextView powerContent = popView.findViewById(R.id.power_content);
                        ImageView powerIcon = popView.findViewById(R.id.power_icon);
                        powerContent.setText(item.getBattery() + "%");
                        if (item.getBattery() < 10) {
                            powerIcon.setImageResource(R.drawable.power_1);
                        } else if (item.getBattery() < 20) {
                            powerIcon.setImageResource(R.drawable.power_2);
                        } else if (item.getBattery() < 40) {
                            powerIcon.setImageResource(R.drawable.power_3);
                        } else if (item.getBattery() < 60) {
                            powerIcon.setImageResource(R.drawable.power_4);
                        } else if (item.getBattery() < 80) {
                            powerIcon.setImageResource(R.drawable.power_5);
                        } else {
                            powerIcon.setImageResource(R.drawable.power_6);
                        }
                        popView.findViewById(R.id.power_icon_new).setVisibility(View.VISIBLE);
                    } else {
                        popView.findViewById(R.id.power_icon_new).setVisibility(View.GONE);
                    }
                    popView.setTag(item.getId());
                    if (item.isVisible()) {
                        popView.findViewById(R.id.speed_icon_new).setVisibility(View.VISIBLE);
                    } else {
                        popView.findViewById(R.id.speed_icon_new).setVisibility(View.GONE);
                    }
                    // Moves the existing popup to the new position instead of adding another view.
                    mapView.updateViewLayout(popView, lp.build());
                }
                selectedMarker = item;
            }
        }
    }

    /**
     * Fits the camera to the given points. Fewer than 2 points, or no map yet, leaves the view
     * unchanged.
     */
    @Override
    public void addPoints(List<GeoPoint> list) {
        if (baiduMap != null && list.size() >= 2) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < list.size(); i++) {
                builder.include(new LatLng(list.get(i).getBd09Lat(), list.get(i).getBd09Lon()));
            }
            // After the move the new status goes to the listener at once.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            notifyStatusChanged(baiduMap.getMapStatus());
        }
    }

    /**
     * Acts only when the id has an SDK marker, and drops the item from both maps. An open popup
     * for it is left to clearSelectedMarker.
     */
    @Override
    public void removeMarker(MapMarker item) {
        Overlay2 existing = itemsById.get(item.getId());
        if (existing != null && existing.getInternalObject() != null) {
            Marker marker = (Marker) existing.getInternalObject();
            marker.remove();
            markerItems.remove(marker);
            itemsById.remove(item.getId());
        }
    }

    /**
     * Does nothing when no popup is shown.
     */
    @Override
    public void clearSelectedMarker() {
        if (popView != null) {
            mapView.removeView(popView);
            popView = null;
            selectedMarker = null;
        }
    }

    @Override
    public void setMapType(final int type, final int tileType) {
        // Only tileType 2 selects satellite imagery, and every other value gives the normal map.
        if (tileType == 2) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        } else {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Puts the SDK's MapFragment into the R.id.map container of this fragment's layout.
        mapFragment = new MapFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.map, mapFragment);
        fragmentTransaction.commit();
        timer = new Timer();

        // the map fragment creates its view asynchronously; poll until the map is ready
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread every 100 ms, starting after the first 100 ms, until
                // both the view and the map are available.
                mapView = mapFragment.getMapView();
                baiduMap = mapFragment.getBaiduMap();
                if (mapView != null && baiduMap != null) {
                    timer.cancel();
                    timer = null;
                    // Cancels polling and passes the rest of setup to mapHandler's thread.
                    mapHandler.sendEmptyMessage(0);
                }

            }
        }, 100, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.baidumap_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling when the fragment goes away before the map became ready.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (roadArrowIcon != null) {
            roadArrowIcon.recycle();
        }
    }

    /**
     * Stops location updates and sensor readings while hidden. The flags stay set so onResume can
     * restart them.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (locClient != null) {
            locClient.stop();
        }

        if (showOrientation) {
            mSensorManager.unregisterListener(mListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (locClient != null && showMyLocation) {
            locClient.start();
        }
        if (showOrientation) {
            mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Can be called before the map exists. The client starts at once, and mapHandler later turns
     * on the map's location layer with the same flag.
     */
    @Override
    public void setMyLocationEnabled(boolean enabled) {
        showMyLocation = enabled;
        if (enabled) {
            // The client is built once and reused. Turning location off only stops it, and turning
            // it back on starts it again.
            if (locClient == null) {
                try {
                    // Privacy consent is set before the client is constructed, and any failure
                    // while building the client is caught and printed.
                    LocationClient.setAgreePrivacy (true);
                    locClient = new LocationClient(context);
                    locClient.registerLocationListener(new BDLocationListener() {
                        @Override
                        public void onReceiveLocation(BDLocation bdLocation) {
                            // A missing fix, or one within 1E-8 of 0 on both axes, is dropped. For
                            // example, lat 0 and lon 0, or lat 5E-9 and lon -3E-9, are treated as
                            // no fix.
                            if (bdLocation != null && (bdLocation.getLongitude() != 0 || bdLocation.getLatitude() != 0) && !(bdLocation.getLongitude() < 1E-8 && bdLocation.getLatitude() < 1E-8 && bdLocation.getLongitude() > -1E-8 && bdLocation.getLatitude() > -1E-8)) {
                                lastLoc = bdLocation;
                                if (onLocationListener != null) {
                                    onLocationListener.onMyLocationChanged(new GeoPoint(3, bdLocation.getLatitude(), bdLocation.getLongitude()));
                                }
                                if (baiduMap != null) {
                                    MyLocationData ld = new MyLocationData.Builder()
                                            .accuracy(bdLocation.getRadius())
                                            .direction(bAngle)
                                            .latitude(bdLocation.getLatitude())
                                            .longitude(bdLocation.getLongitude())
                                            .build();
                                    baiduMap.setMyLocationData(ld);
                                    // The arrow is built on the first fix after orientation is
                                    // turned on and moved on later fixes. Its rotation follows the
                                    // map's rotation.
                                    if (showOrientation) {
                                        if (locationMarker == null) {
                                            BitmapDescriptor current = BitmapDescriptorFactory
                                                    .fromResource(R.drawable.direct_arr_small);
                                            MarkerOptions options = new MarkerOptions()
                                                    .position(new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude()))
                                                    .icon(current)
                                                    .zIndex(9)
                                                    .anchor(0.5F, 0.5F)
                                                    .draggable(true)
                                                    .flat(true)
                                                    .rotate(baiduMap.getMapStatus().rotate);
                                            locationMarker = (Marker) baiduMap
                                                    .addOverlay(options);
                                        } else {
                                            locationMarker.setPosition(new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude()));
                                            locationMarker.setRotate(baiduMap.getMapStatus().rotate);
                                        }
                                    }
                                }
                            }

                        }
                    });
                    // Coordinates come back as bd09ll, the same system as the getBd09Lat and
                    // getBd09Lon values used across this class.
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true);// 打开gps
                    option.setCoorType("bd09ll"); //设置坐标类型
                    // Asks for a fix every 10000 ms, that is every 10 seconds.
                    option.setScanSpan(10000);
                    locClient.setLocOption(option);
                    locClient.start();// 开启定位SDK
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                locClient.start();
            }
            if (baiduMap != null) {
                baiduMap.setMyLocationEnabled(true);
            }
        } else {
            if (locClient != null) {
                locClient.stop();
            }
            if (baiduMap != null) {
                baiduMap.setMyLocationEnabled(false);
            }
        }
    }

    @Override
    public void setOnFMapLoadedListener(MapView2.OnMapLoadedListener listener) {
        this.onLoadListener = listener;
    }

    @Override
    public void setOnFMapStatusChangedListener(MapView2.OnMapStatusChangedListener listener) {
        this.onStatusChangeListener = listener;
    }

    @Override
    public void setOnFMyLocationListener(MapView2.OnMyLocationListener listener) {
        this.onLocationListener = listener;
    }

    @Override
    public void setOnGeocodeListener(MapView2.OnGeocodeListener listener) {
        this.onGeocodeListener = listener;
    }

    @Override
    public void setOnPopClickListener(MapView2.OnPopClickListener listener) {
        this.onPopClickListener = listener;
    }

    /**
     * Taken from the application, not from the hosting activity. Field initialisers run before the
     * constructor body, so the sensor lookup there already sees this value.
     */
    private Context context = Application.getInstance();

    /**
     * Sets up the two overlay indexes and the sensor manager. The map itself comes later from
     * onActivityCreated.
     */
    public BaiduMapFragment() {
        itemsById = new ConcurrentHashMap<>();
        markerItems = new ConcurrentHashMap<>();
        //初始化传感器管理服务
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    BitmapDescriptor roadArrowIcon;
    /**
     * Only reverse geocoding produces output, and failed or empty results send nothing to the
     * listener.
     */
    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {

            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // Builds the address followed by up to two nearby places, each as a comma and then
            // name, direction and distance. For example, places N1 at 350 and N2 at 2500 give
            // address,N1 D1 350m,N2 D2 followed by 2500/1000 and km, with no spaces in the real
            // text.
            if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                StringBuilder sb = new StringBuilder();
                sb.append(reverseGeoCodeResult.getAddress());
                if (reverseGeoCodeResult.getPoiList() != null && reverseGeoCodeResult.getPoiList().size() > 0) {
                    for (int i = 0; i < 2; i++) {
                        if (i < reverseGeoCodeResult.getPoiList().size()) {
                            sb.append(",");
                            // Places under 2000 are shown in metres, and farther ones are divided
                            // by 1000 and shown in kilometres.
                            if (reverseGeoCodeResult.getPoiList().get(i).getDistance() < 2000) {
                                sb.append(reverseGeoCodeResult.getPoiList().get(i).getName() + reverseGeoCodeResult.getPoiList().get(i).getDirection() + reverseGeoCodeResult.getPoiList().get(i).getDistance() + "m");
                            } else {
                                sb.append(reverseGeoCodeResult.getPoiList().get(i).getName() + reverseGeoCodeResult.getPoiList().get(i).getDirection() + reverseGeoCodeResult.getPoiList().get(i).getDistance() / 1000 + "km");
                            }

                        }
                    }
                }

                // The result is handed to geocodeHandler so the listener is called on that
                // handler's thread rather than the geocoder's.
                Message msg = new Message();
                msg.obj = sb.toString();
                geocodeHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Built at field initialisation like mapHandler, on the thread that constructs the fragment.
     * Exceptions from the listener are printed, not thrown.
     */
    private Handler geocodeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (onGeocodeListener != null) {
                    onGeocodeListener.onGeocode((String) msg.obj);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
