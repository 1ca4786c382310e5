/*
 * Lets the user add or edit a circular zone on a map. The zone's centre is the map's centre, and a
 * seek bar picks the radius in 100 m steps, drawn as a ring over the map. onCreate reads any
 * stored zone from the intent, builds the map fragment and ring, wires the buttons and then asks
 * the server for the tracked device's latest position. The tracking reply reaches onResponse with
 * code 1, is parsed into devicePoint and handed to uiHandler, which places the device marker and,
 * on the first update, frames the map. Saving sends the centre, radius, name and zone id with code
 * 0, and on success closes the screen with result 1.
 */
package com.fw.gps.tthl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.RingView;
import com.fw.gps.tthl.R;
import com.fw.map.GeoPoint;
import com.fw.map.MapStatus2;
import com.fw.map.MapFragment2;
import com.fw.map.MapMarker;
import com.fw.map.Overlay2;
import com.fw.map.MapView2;
import com.fw.map.MapView2.OnMapStatusChangedListener;

import api.AppSettings;
import api.ApiRequest;
import api.DirectionIconMapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiRequest.ResponseCallback so that both the save request and the tracking request
 * report back through onResponse, told apart by their request code.
 */
public class DeviceZonePoint extends Activity implements ApiRequest.ResponseCallback{
	/**
	 * Map fragment that supplies the visible bounds, centre and zoom used for the ring size and
	 * the saved coordinates; it is created in onCreate, so nothing that uses it may run before
	 * that.
	 */
	private MapFragment2 mapView = null;
	
	/**
	 * Centre of a stored zone read from the intent; both stay 0 for a new zone, and 0 is treated
	 * as having no stored point.
	 */
	private double targetLat;
	private double targetLng;
	/**
	 * Sent as GeofenceID on save; 0 for a new zone, otherwise the id from the intent.
	 */
	private int geofenceId;
	private EditText nameInput;
	private SeekBar radiusBar;
	private TextView radiusText;
	private RingView radiusRing;
	private RelativeLayout mapContainer;
	private Button saveButton;
	private ImageButton backButton;
	/**
	 * Phone's own position from the map's location listener; null until a non-zero fix arrives.
	 */
	private GeoPoint myLocation;
	
	/**
	 * Built from devicePoint in uiHandler; null until a tracking reply with state 0 has been
	 * handled.
	 */
	private GeoPoint deviceLocation;
	boolean centerOnTarget = true;
	/**
	 * True until the first device point has been placed, or false from the start when a stored
	 * point is shown, so the map is framed automatically at most once.
	 */
	boolean firstUpdate = true;
	boolean resumed;
	
	/**
	 * Single device marker, created on first use and then moved on each update under the same id.
	 */
	private MapMarker marker;
	private model.TrackPoint devicePoint;
	/**
	 * Zoom at the last ring resize; the map status listener compares against it so that panning
	 * alone does not resize the ring.
	 */
	private float lastZoom;
	
	private int defaultLevel = 2;
	
	/**
	 * Asks for the device's latest position with request code 1, which onResponse routes to its
	 * tracking branch.
	 */
	private void requestTracking(){
		ApiRequest req = new ApiRequest(this, 1, false, "GetTracking");		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());	
		params.put("Model", 0);
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		params.put("MapType", MapFragment2.getMapTypeName());
		params.put("Language", getResources().getConfiguration().locale.getLanguage());
		req.setCallback(this);
		req.execute(params);			
	}
	
	// Sizes the ring so that the selected radius in metres matches the visible map scale
	private void updateRadiusRing(){
		lastZoom = mapView.getMapStatus().getZoom();
		// Progress 0 is 100 m, so progress 4 gives 500 m; the save handler uses the same formula.
		int radius = (radiusBar.getProgress() + 1) * 100;
		radiusText.setText(getResources().getString(R.string.mapinterface_2_0_radius) + " " + radius + " m");
		// Measures the visible width in metres along the map's southern edge, from the south-west
		// longitude to the north-east longitude at the same latitude.
		double dis = geo.GeoUtils.getDistance(mapView.getMapStatus().getSouthWest().getWgs84Lat(), mapView.getMapStatus().getSouthWest().getWgs84Lon(), mapView.getMapStatus().getSouthWest().getWgs84Lat(), mapView.getMapStatus().getNorthEast().getWgs84Lon());
		// Converts metres to pixels with the ratio radius / visible width. For example, 500 m on a
		// 2000 m span over 1080 px gives 270 px. It is the ring's
		// radius, so the view is twice as large.
		double ringRadius = (radius / dis) * mapContainer.getWidth();	
		radiusRing.radius = ringRadius;
		// The margins place the ring in the middle of the map container, over the map centre that
		// gets saved. For example, a 540 px ring in a 1080 px wide container gets left and right
		// margins of 270 px.
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)radiusRing.getLayoutParams();
		para.height = (int) ringRadius * 2;
		para.width =  (int) ringRadius * 2;
		para.setMargins((mapContainer.getWidth() - para.width ) / 2, (mapContainer.getHeight() - para.height) / 2, (mapContainer.getWidth() - para.width) / 2, (mapContainer.getHeight() - para.height) / 2);		
	}
	
	/**
	 * Frames the map on whatever is known. When both points are known they go to addPoints
	 * together. Otherwise the map centres at zoom 16 on the device if known, or else on the phone.
	 * Nothing moves when neither is known.
	 */
	private void showMarkers(){		
		if (myLocation != null && deviceLocation != null){
			List<GeoPoint> points = new LinkedList<GeoPoint>();
			points.add(deviceLocation);
			points.add(myLocation);
			mapView.addPoints(points);
		}
		else
			if (deviceLocation != null){
				MapStatus2 ms = new MapStatus2();
				ms.setZoom(16.0f);
				ms.setCenter(deviceLocation);
				mapView.setMapStatus(ms);
			}
			else{
				if (myLocation != null){
					MapStatus2 ms = new MapStatus2();
					ms.setZoom(16.0f);
					ms.setCenter(myLocation);
					mapView.setMapStatus(ms);							
				}
			}
	}
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the activity, so
	 * marker and map updates run there; onResponse only posts an empty message to it.
	 */
	private Handler uiHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
            try{
            	super.handleMessage(msg);            	
            	// devicePoint stays null until a tracking response with state 0 arrives. Without
            	// it, the map is framed on what is known only when no stored point is shown.
            	if (devicePoint == null){
            		if (firstUpdate)
            			showMarkers();
            	}
            	else{                		
    				deviceLocation = MapFragment2.createGeoPoint(devicePoint.lat, devicePoint.lng);
					
                		if (marker == null){
                			marker =new MapMarker();
                			marker.setId("marker");
                			marker.setOverlayType(Overlay2.TYPE_MARKER);
                		}
                		marker.setPosition(deviceLocation);
                		// The icon depends on the chosen icon type, the heading parsed from course
                		// and the status code. A non-numeric course throws here, and the catch
                		// below skips the rest of the update, leaving firstUpdate unchanged.
                		marker.setIconId(DirectionIconMapper.getTypedDirectionIcon(AppSettings.getInstance(DeviceZonePoint.this).getIconType(), Integer.parseInt(devicePoint.course), devicePoint.status));
                		mapView.addMarker(marker);                		                			
                		// With a stored zone point, onCreate has already centred the map, so the
                		// device point is not allowed to move it.
                		if (firstUpdate && targetLat == 0 && targetLng == 0){
                			showMarkers();
                		}
                		// Cleared after the first point, so later updates only move the marker and
                		// never reframe the map.
                		firstUpdate = false;                		                	
            	}
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    @Override
	public void onResponse(String method, int requestCode, String responseText) {
		if (requestCode == 0){
			// Request code 0 is the save call. Any positive number in the response counts as
			// success and returns result 1 to the caller. An empty response (the request failed)
			// counts as a failure; other non-numeric text throws NumberFormatException, which is
			// not caught here.
			if (responseText.length() > 0 && Integer.parseInt(responseText) > 0) {
				Toast.makeText(this, R.string.DeviceGeofence_SaveSucceed, Toast.LENGTH_LONG).show();
				setResult(1);
				finish();
			} else
				Toast.makeText(this, R.string.DeviceGeofence_SaveFailed, Toast.LENGTH_LONG).show();			
		}
		else if (requestCode == 1){
			try{
				JSONObject json = new JSONObject(responseText);
				// Only state 0 fills devicePoint. The handler is still signalled either way, so
				// with no data it falls back to showMarkers using whatever locations are known,
				// unless a stored point is shown.
				if (json.getInt("state") == 0){
					// Device id and name come from local settings, not from the reply.
					devicePoint = new model.TrackPoint();		
					devicePoint.deviceId = AppSettings.getInstance(this).getDeviceId();		
					devicePoint.deviceName = AppSettings.getInstance(this).getDeviceName();
					devicePoint.positionTime = json.getString("positionTime");
					devicePoint.lng = Double.parseDouble(json.getString("lng"));
					devicePoint.lat = Double.parseDouble(json.getString("lat"));
					devicePoint.course = json.getString("course");
					devicePoint.speed = Double.parseDouble(json.getString("speed"));
					devicePoint.stopped = json.getInt("isStop") == 1;
					devicePoint.statusDetail = "";
					// status may come as "code-detail"
					if (json.getString("status").indexOf("-") >= 0){						
						// For example, "3-12" gives status 3 and statusDetail "12", while "3-"
						// gives status 3 and an empty detail because split drops trailing empty
						// strings.
						String[] statusArray = json.getString("status").split("-");
						devicePoint.status = Integer.parseInt(statusArray[0]);
						if (statusArray.length > 1)
							devicePoint.statusDetail = statusArray[1];
					}
					else
						devicePoint.status = json.getInt("status");
				}
				uiHandler.sendEmptyMessage(0);
			}catch(JSONException | NumberFormatException e){
				e.printStackTrace();
			}			
		}
	}
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, hides the soft keyboard when the touch falls outside the focused text field,
		// then dispatches as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isOutsideEditText(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions follow the same path as Activity's default dispatch: the window's views
		// first, then onTouchEvent if none of them consumed the event.
		if (getWindow().superDispatchTouchEvent(ev))
			return true;
		return onTouchEvent(ev);
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_zone_point_layout);
		
		TextView title = findViewById(R.id.textViewTitle);
		nameInput = findViewById(R.id.editTextName);
		Intent intent = getIntent();
		geofenceId = 0;
		// The New extra defaults to true, so only an explicit false loads a stored zone; an empty
		// lat or lng string leaves that coordinate at 0.
		if (!intent.getBooleanExtra("New", true)){
			if (intent.getStringExtra("lat")!= null && intent.getStringExtra("lat").length() > 0)
				targetLat = Double.parseDouble(intent.getStringExtra("lat"));
			if (intent.getStringExtra("lng") != null && intent.getStringExtra("lng").length() > 0)
				targetLng = Double.parseDouble(intent.getStringExtra("lng"));
			geofenceId = intent.getIntExtra("id", 0);		
			nameInput.setText(intent.getStringExtra("name"));
			title.setText(getResources().getString(R.string.Common_Edit));
		}
		else
			title.setText(getResources().getString(R.string.Common_Add));
		
		radiusText = findViewById(R.id.textViewRadius);	
		radiusBar = findViewById(R.id.seekBarRadius);
		// Read for both new and stored zones. The radius maps back to progress by the inverse of
		// (progress + 1) * 100: "500" gives 4, while "550" gives 4.5, truncated to 4, so it shows
		// as 500 m. This runs before the seek bar listener is attached, so it cannot call
		// updateRadiusRing while mapView is still null.
		if (intent.getStringExtra("radius") != null && intent.getStringExtra("radius").length() > 0){
			double r = Double.parseDouble(intent.getStringExtra("radius"));
			radiusBar.setProgress((int)(r / 100 - 1));
		}
		
		backButton = findViewById(R.id.imageButtonBack);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();				
			}
		});
		saveButton = findViewById(R.id.buttonSave);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejects a blank or whitespace-only name before anything is sent.
				if (nameInput.getText().toString().trim() == null || nameInput.getText().toString().trim().length() == 0){
					Toast.makeText(DeviceZonePoint.this, R.string.AddressBook_NameIsEmpty, Toast.LENGTH_LONG).show();
					return;
				}
				// The zone centre is the current map centre under the fixed ring, not the stored
				// target or the device position.
				double lat = mapView.getMapStatus().getCenter().getRawLat();
				double lng = mapView.getMapStatus().getCenter().getRawLon();
				double radius = 0;
				try{
				radius = (radiusBar.getProgress() + 1) * 100;
					if (radius < 100){
						Toast.makeText(DeviceZonePoint.this, R.string.GeoFence_RadiusSmall, Toast.LENGTH_LONG).show();
						return;
					}
				}catch(Exception e){
					Toast.makeText(DeviceZonePoint.this, R.string.AddressBook_RadiusEmptyError, Toast.LENGTH_LONG).show();
					return;
				}						
				// Request code 0 routes the reply to the save branch of onResponse.
				ApiRequest req = new ApiRequest(DeviceZonePoint.this, 0, true, "SaveGeofence");		
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Login type 0 sends the stored user id; any other login type sends -1.
				if (AppSettings.getInstance(DeviceZonePoint.this).getLoginType() == 0)
					params.put("UserID", AppSettings.getInstance(DeviceZonePoint.this).getUserId());
				else
					params.put("UserID", -1);
				params.put("DeviceID", AppSettings.getInstance(DeviceZonePoint.this).getDeviceId());	
				params.put("GeofenceName", nameInput.getText().toString().trim());
				params.put("Remark", "");
				params.put("Lat", String.valueOf(lat));
				params.put("Lng", String.valueOf(lng));
				params.put("Radius", String.valueOf(radius));
				params.put("GeofenceID", geofenceId);
				params.put("MapType", MapFragment2.getMapTypeName());
				req.setCallback(DeviceZonePoint.this);
				req.execute(params);	
			}
		});
		mapView = MapFragment2.newInstance();
		mapView.setMyLocationEnabled(true);
		// The ring is first sized once the map has loaded, because the metre-to-pixel ratio needs
		// the map's bounds.
		mapView.setOnFMapLoadedListener(new MapView2.OnMapLoadedListener(){
			@Override
			public void onMapLoaded() {				
				updateRadiusRing();
			}			
		});
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.mapcontainer, mapView);
		transaction.commit();
		
		// The ring is a plain view over the map, centred in the map layout; updateRadiusRing only
		// changes its size and margins.
		radiusRing = new RingView(this);	
		mapContainer = findViewById(R.id.maplayout);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mapContainer.addView(radiusRing, lp);
		
				
		mapView.setOnFMapStatusChangedListener(new OnMapStatusChangedListener(){
			@Override
			public void onMapStatusChanged(MapStatus2 mapStatus) {
				if (lastZoom != mapStatus.getZoom()){					
					updateRadiusRing();
				}
			}			
		});
		
		mapView.setOnFMyLocationListener(new MapView2.OnMyLocationListener(){

			@Override
			public void onMyLocationChanged(GeoPoint location) {				
				// ignore empty fixes at (0, 0)
				if (location != null && (location.getWgs84Lat() != 0 || location.getWgs84Lon() != 0)){
					// Also rejects fixes within 1e-8 degrees of (0, 0) on both axes, which the
					// exact check above lets through.
					if (!(location.getWgs84Lat() < 0.00000001 && location.getWgs84Lon() < 0.00000001 && location.getWgs84Lat() > -0.00000001 && location.getWgs84Lon() > -0.00000001))
						myLocation = location;
				}
			}
		});
		// A stored point needs both coordinates non-zero. It centres the map at zoom 16 and clears
		// firstUpdate, so the later tracking reply does not reframe the map.
		if (targetLat != 0 && targetLng != 0){
			centerOnTarget = false;
			firstUpdate = false;
			GeoPoint point = MapFragment2.createGeoPoint(targetLat, targetLng);
			MapStatus2 ms = new MapStatus2();
			ms.setZoom(16.0f);
			ms.setCenter(point);
			mapView.setMapStatus(ms);	
		}

		findViewById(R.id.buttonZoomIn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Steps the zoom by one and keeps each zoom button enabled only while another step
				// in its direction is possible.
				mapView.setZoomLevel(mapView.getMapStatus().getZoom()+1);
				if (mapView.getMapStatus().getZoom() >= mapView.getMaxZoomLevel())
					findViewById(R.id.buttonZoomIn).setEnabled(false);
				findViewById(R.id.buttonZoomOut).setEnabled(true);
			}			
		});
		
		findViewById(R.id.buttonZoomOut).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mapView.setZoomLevel(mapView.getMapStatus().getZoom() - 1);
				if (mapView.getMapStatus().getZoom() <= mapView.getMinZoomLevel())
					findViewById(R.id.buttonZoomOut).setEnabled(false);
				findViewById(R.id.buttonZoomIn).setEnabled(true);
			}			
		});
		
		findViewById(R.id.buttonIncreaseRadisu).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Moves the radius by one 100 m step, bounded by 0 and the seek bar maximum.
				if (radiusBar.getProgress() < radiusBar.getMax()){
					radiusBar.setProgress(radiusBar.getProgress() + 1);
					updateRadiusRing();
				}
			}			
		});
		
		findViewById(R.id.buttonDecreaseRadius).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (radiusBar.getProgress() > 0){
					radiusBar.setProgress(radiusBar.getProgress() - 1);
					updateRadiusRing();
				}
			}			
		});
		
		// Both locate buttons centre the map at zoom 16 on the known point and do nothing while
		// that point is still null.
		findViewById(R.id.imageButtonLocateDevice).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				if (deviceLocation != null){
					MapStatus2 ms = new MapStatus2();
					ms.setZoom(16.0f);
					ms.setCenter(deviceLocation);
					mapView.setMapStatus(ms);
				}
			}			
		});
		
		findViewById(R.id.imageButtonLocateMyLoc).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				if (myLocation != null){
					MapStatus2 ms = new MapStatus2();
					ms.setZoom(16.0f);
					ms.setCenter(myLocation);
					mapView.setMapStatus(ms);
				}
			}			
		});
		
		// Any progress change, whether from the user or from the radius buttons, resizes the ring
		// and refreshes the radius label.
		radiusBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateRadiusRing();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}			
		});
	
		// Sent last, after every listener and the map fragment are set up, since the reply drives
		// the marker and framing through uiHandler.
		requestTracking();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Forwards lifecycle events to the map fragment; resumed records whether the screen is in
		// the foreground.
		resumed = false;
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		resumed = true;
		mapView.onResume();
		super.onResume();
	}

	
	@SuppressLint("NewApi")
	public boolean isOutsideEditText(View v, MotionEvent ev) {
		// Returns false when no view has focus or the focused view is not an EditText, so the
		// keyboard is left alone. The event position is compared with the field's position in the
		// window using strict bounds, so a touch exactly on an edge counts as outside. For a field
		// at (40, 200) of size 600 by 100, x must be in (40, 640) and y in (200, 300).
		if (v != null && v instanceof EditText) {		
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0],  top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();			
			return  !(ev.getX() > left && ev.getX() < right
					&& ev.getY() > top && ev.getY() < bottom);
		}
		return false;
	}
}
