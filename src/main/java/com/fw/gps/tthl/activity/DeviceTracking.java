/*
 * Shows one tracked device on a map, polls its latest position and keeps a status panel, marker
 * and distance row current. onResume starts a thread that posts to countdownHandler once a second;
 * when the countdown reaches zero, requestTracking sends request code 0. onResponse parses that
 * reply into trackData and posts to trackingHandler, which builds the point, looks up an address
 * (request code 1) or moves the map, then redraws the marker and panel. followMode is shared by
 * the map listeners and the center buttons and picks which point the map keeps re-centering on.
 * onPause interrupts the thread to stop the ticks.
 */
package com.fw.gps.tthl.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fw.gps.tthl.R;
import com.fw.gps.tthl.service.Alert;
import com.fw.map.GeoPoint;
import com.fw.map.MapStatus2;
import com.fw.map.MapFragment2;
import com.fw.map.MapMarker;
import com.fw.map.Overlay2;
import com.fw.map.MapView2;

import api.AppUpdateChecker;
import api.AppSettings;
import api.ApiRequest;
import api.DirectionIconMapper;

import geo.GeoUtils;
import model.TrackPoint;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every ApiRequest reply through onResponse: request code 0 is tracking, 1 is an address
 * and 101 is a device command result.
 */
public class DeviceTracking extends Activity implements ApiRequest.ResponseCallback,
		View.OnClickListener, MapMarker.OnMarkerClickListener {
	/**
	 * Holds the locationType of the last good tracking reply; it starts at 0 in onCreate.
	 */
	int gpsSource;
	/**
	 * Reloaded from AppSettings on each onResume. Models 155 and 163 send a status command when
	 * the map is centered on the device, and 156 shows the health entry.
	 */
	int deviceModel;
	/**
	 * True between onResume and onPause; the my-location listener updates distance and follows the
	 * user only while this is set.
	 */
	private boolean resumed;
	private boolean drawerOpen = false;
	private TrackPoint trackData;
	/**
	 * trackingHandler sets currentPoint and devicePoint to the same point. myLocation is the
	 * user's latest fix, and lastAddressPoint is the point whose address was last looked up.
	 */
	private GeoPoint currentPoint, devicePoint, myLocation, lastAddressPoint;
	/**
	 * Stays 0 until onResume copies the selected id from AppSettings; the tracking request sends
	 * this value.
	 */
	private int deviceId = 0;
	private MapFragment2 mapView = null;
	/**
	 * Seconds between tracking requests; countdown restarts from this value after each request.
	 */
	private int refreshInterval = 10;// second
	private int countdown = refreshInterval;

	private TextView deviceNameText;

	private TextView statusText;
	private TextView statusDetailText;
	private TextView infoText;
	private TextView timeText;
	private TextView addressText;
	private TextView batteryText;
	private ImageView batteryIcon;
	private LinearLayout batteryLayout;

	private Thread refreshThread = null;
	/**
	 * Metres from the device to the user, computed by updateDistance.
	 */
	double distance = 1000.0;
	private RelativeLayout drawerContent;
	private View drawerRoot;
	private TextView countdownText;
	private ImageButton panelToggleButton;
	private LinearLayout panelLayout;

	/**
	 * Shown when back is pressed. OK stops the Alert service and then kills the process, so no
	 * lifecycle callbacks such as onPause run afterwards.
	 */
	protected void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_app_alert);
		builder.setTitle(R.string.tip);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent alertService = new Intent(DeviceTracking.this, Alert.class);
				alertService.setPackage(getPackageName());
				stopService(alertService);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Dispatches on request code. Replies with any other code are ignored, and a parse failure on
	 * code 0 leaves the previous trackData and panel as they were.
	 */
	@Override
	public void onResponse(String method, int requestCode, String response) {
		if (requestCode == 0) {
			try {
				// 取到新数据后执行ui更新
				JSONObject obj = new JSONObject(response);
				// Any state other than 0 clears the tracking data and the marker and blanks the
				// panel texts. Until a good response arrives, the code-1 path and the geocode
				// listener drop the addresses that come.
				if (obj.getInt("state") == 0) {
					if (trackData == null) {
						trackData = new TrackPoint();
					}
					// When the selected device in AppSettings changes, the old name, address and
					// detail are dropped and needsCenter makes the next render zoom to the new
					// device.
					if (trackData.deviceId != AppSettings.getInstance(this).getDeviceId()) {
						trackData.deviceId = AppSettings.getInstance(this).getDeviceId();
						trackData.deviceName = AppSettings.getInstance(this).getDeviceName();
						trackData.geocodedAddress=null;
						needsCenter=true;
						trackData.statusDetail=null;
					}
					trackData.positionTime = obj.getString("positionTime");
					// Coordinates, speed and course arrive as strings, so a non-numeric value
					// throws NumberFormatException, which drops the response as a JSONException does.
					trackData.lng = Double.parseDouble(obj.getString("lng"));
					trackData.lat = Double.parseDouble(obj.getString("lat"));
					trackData.course = obj.getString("course");
					trackData.speed = Double.parseDouble(obj.getString("speed"));
					trackData.stopped = (obj.getInt("isStop") == 1);
					trackData.locationType = obj.getInt("isGPS");
					trackData.stopMinutes = obj.getString("stm");
					trackData.offMinutes = obj.getInt("offtm");
					trackData.battery = obj.getInt("battery");
					if(obj.has("popStr"))
					trackData.popup = obj.getString("popStr");

					gpsSource = trackData.locationType;
					// Reset on every good reply, so a status with no "-" part shows no stale
					// detail.
					trackData.statusDetail="";

					// status is either a plain integer or "N-detail". For example "3-abc" gives
					// status 3 and detail "abc", and "3-a-b" keeps only "a". A non-numeric N
					// throws NumberFormatException, which is caught below.
					if (obj.getString("status").indexOf("-") >= 0) {
						String[] statusArray = obj.getString("status").split("-");
						trackData.status = Integer.parseInt(statusArray[0]);
						if (statusArray.length > 1) {
							trackData.statusDetail = statusArray[1];
						}
					} else {
						trackData.status = obj.getInt("status");
					}
					if(obj.has("work"))
						trackData.workText=obj.getString("work");
					// Rendering is posted to trackingHandler rather than done here, so all panel
					// updates go through one path.
					trackingHandler.sendEmptyMessage(0);
				} else {
					trackData = null;
					if (deviceMarker != null) {
						mapView.removeMarker(deviceMarker);
						deviceMarker = null;
					}
					// The battery row is left visible with blank text; the next good render hides
					// it again if battery is below 0.
					batteryLayout.setVisibility(View.VISIBLE);
					addressText.setText("");
					batteryText.setText("");
					statusText.setText("");
					statusDetailText.setText("");
					infoText.setText("");
					timeText.setText("");
				}

			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			// An empty address or a cleared trackData drops the reply. Otherwise the whole panel
			// is redrawn so the new address appears.
			if (response.length() > 0 && trackData != null) {
				trackData.geocodedAddress = response;
				trackingHandler.sendEmptyMessage(0);
			}
		} else if(requestCode==101){
			// Only these five codes show a toast; any other reply to the command is ignored
			// silently.
			if(response.equals("-1")){
				Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
			}else if(response.equals("-2")){
				Toast.makeText(this, R.string.device_offline_checktip, Toast.LENGTH_LONG).show();
			}else if(response.equals("-3")){
				Toast.makeText(this, R.string.send_success, Toast.LENGTH_LONG).show();
			}else if(response.equals("-4")){
				Toast.makeText(this, R.string.send_failed, Toast.LENGTH_LONG).show();
			}else if(response.equals("-6")){
				Toast.makeText(this, R.string.send_lack_payment, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Handles the panel toggle, the bottom menu and the drawer entries. Most cases just open
	 * another activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.panel_toggle_button:{
				if( panelLayout.getVisibility()==View.VISIBLE) {
					panelLayout.setVisibility(View.GONE);
					panelToggleButton.setImageResource(R.drawable.arrow_expand);
				}else{
					panelLayout.setVisibility(View.VISIBLE);
					panelToggleButton.setImageResource(R.drawable.arrow_collapse);
				}

			}break;
			case R.id.nav_device_menu_alarm:startActivity(new Intent(this,AlarmSet.class));break;
			case R.id.menu_home:
				startActivity(new Intent(this, Home.class));
				break;
			case R.id.menu_devices:
				startActivity(new Intent(this, DeviceList.class));
				break;
			case R.id.menu_positions:
				// With countdown at 1, the posted tick drops it to 0 and requests at once.
				// firstRequest is set before the main thread handles that message, so this request
				// is built with it true.
				countdown = 1;
				countdownHandler.sendEmptyMessage(0);
				firstRequest=true;
				break;
			case R.id.menu_history:
				startActivity(new Intent(this, DeviceHistory.class));
				break;
			case R.id.menu_info:
				startActivity(new Intent(this, DeviceInfo.class));
				break;
			case R.id.menu_cmd:
				startActivity(new Intent(this, CommandNew.class));
				break;
			case R.id.menu_query:
				// Sends the same status command as centering on a 155 or 163 model, whatever the
				// model.
				pollHandler.sendEmptyMessage(0);
				break;
			case R.id.menu_map:
				startActivity(new Intent(this, PanoView.class));
				break;
			case R.id.nav_device_menu_position:
				startActivity(new Intent(DeviceTracking.this,
						DeviceInfo.class));
				break;
			case R.id.nav_device_menu_status:
				startActivity(new Intent(DeviceTracking.this,
						MileageCount.class));
				break;
			case R.id.nav_device_menu_monitor:
				startActivity(new Intent(DeviceTracking.this,
						Monitoring.class));
				break;
			case R.id.nav_device_menu_message:
				startActivity(new Intent(this,Message.class));
				break;
			case R.id.nav_device_menu_mileage:
				startActivity(new Intent(DeviceTracking.this,
						DeviceHistory.class));
				break;
			case R.id.nav_device_menu_health:
				startActivity(new Intent(DeviceTracking.this,
						HealthCenter.class));
				break;
			case R.id.nav_device_menu_polling:
				startActivity(new Intent(DeviceTracking.this,
						CommandNew.class));
				break;
			case R.id.nav_device_menu_fence:
				startActivity(new Intent(DeviceTracking.this,
						DeviceZone.class));
				break;
			case R.id.nav_device_menu_password:
				startActivity(new Intent(DeviceTracking.this,
						Password.class));
				break;
			case R.id.nav_device_menu_device_message:
				startActivity(new Intent(DeviceTracking.this,
						DeviceMessage.class));
				break;
			case R.id.nav_device_menu_me:
				// Stops any following before fitting the device and the user, so the map listener
				// doesn't pull the view back.
				followMode = 0;
				showDeviceAndMe();
				break;
			case R.id.nav_device_menu_car:
				startActivity(new Intent(this,DeviceList.class));
				break;
			case R.id.nav_device_menu_navi:
				try{
					// Does nothing until a first tracking reply has set devicePoint.
					if(devicePoint==null)return;
					Uri uri = null;
					// Chooses the coordinates for the geo URI by locale. zh with hk uses GCJ-02
					// when the map type is google and WGS84 otherwise. Other zh locales send WGS84
					// at 6 decimals with no query part. Non-zh locales send WGS84 with a ?q=
					// marker.
					if (Locale.getDefault().toString().toLowerCase().contains("zh")) {
						if (Locale.getDefault().toString().toLowerCase().contains("hk")) {
							if (MapFragment2.getMapTypeName().toLowerCase().equals("google")) {
								uri = Uri.parse("geo:" + devicePoint.getGcj02Lat() + ","
										+ devicePoint.getGcj02Lon() + "?q=" + devicePoint.getGcj02Lat() + ","
										+ devicePoint.getGcj02Lon());
							} else {
								uri = Uri.parse("geo:" + devicePoint.getWgs84Lat() + ","
										+ devicePoint.getWgs84Lon() + "?q=" + devicePoint.getWgs84Lat() + ","
										+ devicePoint.getWgs84Lon());
							}
						} else {
							uri=Uri.parse("geo:"+String.format("%.6f",devicePoint.getWgs84Lat())+","+
									String.format("%.6f",devicePoint.getWgs84Lon()));
						}
					} else {
						//格式为：geo:纬度,经度
						uri = Uri.parse("geo:" + devicePoint.getWgs84Lat() + ","
								+ devicePoint.getWgs84Lon() + "?q=" + devicePoint.getWgs84Lat() + ","
								+ devicePoint.getWgs84Lon());
					}
					//启动地图
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}catch(ActivityNotFoundException e){
					// Thrown when no installed app handles geo URIs; navigation then does nothing.
					e.printStackTrace();
				}
				break;
			case R.id.nav_device_menu_logout:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.exit_login_alert);
				builder.setTitle(R.string.tip);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stops the Alert service before returning to Login; finish closes this
						// screen.
						Intent alertService = new Intent(DeviceTracking.this, Alert.class);
						alertService.setPackage(getPackageName());
						stopService(alertService);
						startActivity(new Intent(DeviceTracking.this, Login.class));
						finish();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
		}
	}

	/**
	 * requestWindowFeature must come before setContentView. The map fragment is committed before
	 * its listeners are attached, and the Alert service, permission request and update check are
	 * started last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {// 创建Activity时所执行的函数
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		gpsSource = 0;
		setContentView(R.layout.activity_device_tracking);
		drawerLayout = findViewById(R.id.drawer_layout);
		drawerContent = findViewById(R.id.drawer_content);
		deviceNameText = findViewById(R.id.text_title);
		drawerRoot = drawerContent;
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		drawerLayout.setDrawerListener(new DrawerStateListener());
		// The drawer is unlocked, so a swipe from the screen's edge opens it.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		findViewById(R.id.menu_devices).setOnClickListener(this);
		// Role 1 hides the device list here and the car, monitor and message drawer entries
		// further down.
		if(AppSettings.getInstance(this).getRole()==1)
		findViewById(R.id.menu_devices).setVisibility(View.GONE);
		findViewById(R.id.menu_cmd).setOnClickListener(this);
		findViewById(R.id.menu_positions).setOnClickListener(this);
		findViewById(R.id.menu_query).setOnClickListener(this);
		findViewById(R.id.menu_map).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_car).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_monitor).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_mileage).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_fence).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_status).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_cmd).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_message).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_alarm).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_polling).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_logout).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_position).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_password).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_device_message).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_health).setOnClickListener(this);
		findViewById(R.id.menu_home).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_me).setOnClickListener(this);
		findViewById(R.id.nav_device_menu_navi).setOnClickListener(this);
		findViewById(R.id.menu_history).setOnClickListener(this);
		findViewById(R.id.menu_info).setOnClickListener(this);

		// The refresh button doubles as the countdown display, showing the seconds until the next
		// request.
		countdownText = findViewById(R.id.menu_positions);
		statusText = findViewById(R.id.text_track_status);
		statusDetailText = findViewById(R.id.text_track_status_detail);
		infoText = findViewById(R.id.text_track_info);
		timeText = findViewById(R.id.text_device_status_time);
		addressText = findViewById(R.id.text_track_address);
		batteryLayout = findViewById(R.id.battery_layout);
		batteryText = findViewById(R.id.text_track_battery);
		batteryIcon=findViewById(R.id.icon_battery);
		panelToggleButton=findViewById(R.id.panel_toggle_button);
		panelLayout=findViewById(R.id.panel_linear);
		panelToggleButton.setOnClickListener(this);

		mapView = MapFragment2.newInstance();
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.main_web_view, mapView);
		fragmentTransaction.commit();
		mapView.setMyLocationEnabled(true);
		mapView.setOnFMapStatusChangedListener(new MapView2.OnMapStatusChangedListener() {
			@Override
			public void onMapStatusChanged(MapStatus2 status) {
				// While following, the map snaps back whenever its center drifts more than 0.00001
				// degrees from the anchor. For example, a pan of 0.001 degrees re-centers it,
				// while a center already on the anchor is left alone. followMode 0 gives no
				// anchor.
				GeoPoint anchorPoint=null;
				if(followMode==1){
					anchorPoint=myLocation;
				}else if(followMode==2){
					anchorPoint=devicePoint;
				}
				if(anchorPoint!=null) {
					if(Math.abs(anchorPoint.getWgs84Lat()-status.getCenter().getWgs84Lat())>0.00001||
							Math.abs(anchorPoint.getWgs84Lon()-status.getCenter().getWgs84Lon())>0.00001) {
						MapStatus2 mapStatus = new MapStatus2();
						mapStatus.setCenter(anchorPoint);
						mapView.setMapStatus(mapStatus);
					}
				}
			}
		});
		mapView.setOnFMyLocationListener(new MapView2.OnMyLocationListener() {
			@Override
			public void onMyLocationChanged(GeoPoint location) {

				// Rejects null fixes and any fix within 1e-8 degrees of 0,0, which the inner check
				// covers on top of the exact-zero test.
				if (location != null && !(location.getWgs84Lat() == 0 && location.getWgs84Lon() == 0)
						) {
					if (( location.getWgs84Lat()<0.00000001&&location.getWgs84Lon()<0.00000001
							&&location.getWgs84Lat()>-0.00000001&&location.getWgs84Lon()>-0.00000001))return;
					myLocation = location;
					if (resumed) {
						updateDistance();
						if(followMode==1) {
							MapStatus2 mapStatus = new MapStatus2();
							mapStatus.setCenter(location);
							mapView.setMapStatus(mapStatus);
						}
					}
				}
			}
		});
		mapView.setOnGeocodeListener(new MapView2.OnGeocodeListener() {
			@Override
			public void onGeocode(String s) {
				// Like the code-1 path, this drops the address while trackData is null.
				if (trackData == null) return;
				if (s.length() > 0) {
					trackData.geocodedAddress=s;
					trackingHandler.sendEmptyMessage(0);
				}else{
					trackData.geocodedAddress=null;
				}
			}
		});
		findViewById(R.id.btn_zoomin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zoom buttons step by one level and disable themselves at the map's limits; each
				// step re-enables the opposite button.
				mapView.setZoomLevel(mapView.getMapStatus().getZoom()+1);
				if(mapView.getMapStatus().getZoom()>=mapView.getMaxZoomLevel()){
					findViewById(R.id.btn_zoomin).setEnabled(false);
				}
				findViewById(R.id.btn_zoomout).setEnabled(true);
			}
		});
		findViewById(R.id.btn_zoomout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapView.setZoomLevel(mapView.getMapStatus().getZoom()-1);
				if(mapView.getMapStatus().getZoom()<=mapView.getMinZoomLevel()){
					findViewById(R.id.btn_zoomout).setEnabled(false);
				}
				findViewById(R.id.btn_zoomin).setEnabled(true);
			}
		});

		// currentPoint is still null here, so this hides the distance row until the first render.
		updateDistance();


		findViewById(R.id.btn_center_device).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until the device has a position; otherwise it zooms to 16 on the device
				// and follows it.
				if(devicePoint!=null){
					followMode=2;
					MapStatus2 mapStatus = new MapStatus2();
					mapStatus.setZoom(16);
					mapStatus.setCenter(devicePoint);
					mapView.setMapStatus(mapStatus);
					if (deviceModel == 155 || deviceModel == 163) {
						queryDeviceStatus();
					}
				}
			}
		});

		findViewById(R.id.btn_center_me).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until a user fix has arrived; otherwise it follows the user at zoom 16.
				if (myLocation != null) {
					followMode = 1;
					MapStatus2 mapStatus = new MapStatus2();
					mapStatus.setZoom(16);
					mapStatus.setCenter(myLocation);
					mapView.setMapStatus(mapStatus);
				}
			}
		});
		((CheckBox) findViewById(R.id.check_traffic)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the current map type and passes 2 when traffic is checked and 1 when not.
				if (((CheckBox) findViewById(R.id.check_traffic)).isChecked()) {
					mapView.setMapType(mapView.getMapType(), 2);
				} else {
					mapView.setMapType(mapView.getMapType(), 1);
				}
			}
		});
		Intent alertService = new Intent(this, Alert.class);
		// On Android 8.0 and later the Alert service is started as a foreground service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(alertService);
		} else {
			startService(alertService);
		}
		if(AppSettings.getInstance(this).getRole()==1){
			findViewById(R.id.nav_device_menu_car).setVisibility(View.GONE);
			findViewById(R.id.nav_device_menu_monitor).setVisibility(View.GONE);
			findViewById(R.id.nav_device_menu_message).setVisibility(View.GONE);
		}
		requestLocationPermissions();
		AppUpdateChecker appUpdateChecker=new AppUpdateChecker(this);
		appUpdateChecker.checkUpdate(AppSettings.getInstance(this).getUserName());
	}

	private void requestLocationPermissions(){
		// Below Android 6.0 permissions come with the install, so nothing is requested.
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.M)return;
		if (!((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED)
				&&(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED)
				&&(checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)== PackageManager.PERMISSION_GRANTED)
				&&(checkSelfPermission(Manifest.permission.VIBRATE)== PackageManager.PERMISSION_GRANTED))){
			// Asks again if any of the four checked permissions is missing; the request also
			// includes CALL_PHONE, which the check above does not test.
			requestPermissions(new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.POST_NOTIFICATIONS,
					Manifest.permission.CALL_PHONE,
					Manifest.permission.VIBRATE
			}, permissionRequestCode);
		}
	}

	/**
	 * Sends command type "CR" with the selected device id and model. The outcome returns to
	 * onResponse under code 101 and is shown as a toast.
	 */
	private void queryDeviceStatus(){
		ApiRequest request = new ApiRequest(this, 101, true, "SendCommandByAPP");// 声明处理回调的handler对象
		HashMap<String, Object> parameterMap = new HashMap<String, Object>();// 用来传递参数的集合
		parameterMap.put("SN","");
		parameterMap.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		parameterMap.put("CommandType", "CR");
		parameterMap.put("Model",String.valueOf(deviceModel));
		parameterMap.put("Paramter","");
		request.setCallback(this);// 设置处理回调的对象
		request.execute(parameterMap);// 发出请求
	}

	/**
	 * Needs a device point and a user fix whose coordinates are neither 0 nor -1. Distances over
	 * 3,000,000 m, or NaN, which fails the <= test, hide the row. 850 m shows as "850m", and
	 * 12,345 m shows as "12km" because the division is truncated.
	 */
	private void updateDistance() {
		if (currentPoint != null && myLocation != null && myLocation.getWgs84Lat() != 0 && myLocation.getWgs84Lon() != 0
				&& myLocation.getWgs84Lat() != -1 && myLocation.getWgs84Lon() != -1) {
			distance = GeoUtils.getDistance(currentPoint.getWgs84Lat(), currentPoint.getWgs84Lon(),
					myLocation.getWgs84Lat(), myLocation.getWgs84Lon());
			if (!(distance <= 3E6)) {
				findViewById(R.id.text_track_distance_row).setVisibility(View.GONE);
			} else {
				if (distance < 1000) {
					findViewById(R.id.text_track_distance_row).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.text_track_distance)).setText(getResources().getString(R.string.distance) + " " + (int) distance + "m");
				} else {
					((TextView) findViewById(R.id.text_track_distance)).setText(getResources().getString(R.string.distance) + " " + (int) (distance / 1000) + "km");
					findViewById(R.id.text_track_distance_row).setVisibility(View.VISIBLE);
				}
			}
		} else {
			findViewById(R.id.text_track_distance_row).setVisibility(View.GONE);
		}
	}

	/**
	 * With both points known they are passed to addPoints; with only one, the map zooms to 16 on
	 * it. With neither, nothing happens.
	 */
	private void showDeviceAndMe() {
		if (myLocation != null && devicePoint != null) {
			List<GeoPoint> points = new LinkedList<GeoPoint>();
			points.add(devicePoint);
			points.add(myLocation);
			mapView.addPoints(points);
		} else if (devicePoint != null) {
				MapStatus2 mapStatus = new MapStatus2();
				mapStatus.setZoom(16);
				mapStatus.setCenter(devicePoint);
				mapView.setMapStatus(mapStatus);
		}else if(myLocation!=null){
			MapStatus2 mapStatus = new MapStatus2();
			mapStatus.setZoom(16);
			mapStatus.setCenter(myLocation);
			mapView.setMapStatus(mapStatus);
		}
	}

	/**
	 * 0 means no following, 1 follows the user's location and 2 follows the device. Set by the
	 * center buttons, the first render after a device change and the nav_device_menu_me entry.
	 */
	private int followMode = 0;
	/**
	 * Each message takes one second off countdown; at zero it requests tracking and restarts from
	 * refreshInterval. With refreshInterval 10, a request goes out on every tenth tick of the
	 * background thread. onResume's extra post, made with countdown 1, sends one request at once.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				countdown--;
				if (countdown <= 0) {
					requestTracking();
					countdown = refreshInterval;
				}
				countdownText.setText(String.valueOf( countdown));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Redraws the map and panel from trackData on the main thread. Any exception, such as a
	 * non-numeric course or stop time, is caught and skips the rest of that render.
	 */
	private Handler trackingHandler = new Handler() {
		// 需要处理跟踪的更新数据
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				currentPoint = MapFragment2.createGeoPoint(trackData.lat, trackData.lng);
				// The address lookup runs before devicePoint is updated and only when the point
				// has moved; updateDistance uses the new currentPoint.
				updateAddress(currentPoint);
				updateDistance();
				devicePoint = currentPoint;

				// Created once and reused; a failed tracking reply removes it and clears this
				// field, so the next render makes a fresh one. Its id uses deviceId at creation
				// time.
				if (deviceMarker == null) {
					deviceMarker = new MapMarker();
					deviceMarker.setId("marker_"+deviceId);
					deviceMarker.setOverlayType(Overlay2.TYPE_MARKER);
					deviceMarker.setOnMarkerClickListener(new MapMarker.OnMarkerClickListener() {
						@Override
						public void onMarkerClick(MapMarker marker) {
							// A tap on the device marker redraws the panel and zooms to 16 on the
							// device, without changing followMode.
							trackingHandler.sendEmptyMessage(0);
								MapStatus2 mapStatus = new MapStatus2();
								mapStatus.setZoom(16);
								mapStatus.setCenter(devicePoint);
								mapView.setMapStatus(mapStatus);
						}
					});
				}

				deviceNameText.setText(trackData.deviceName);
				deviceMarker.setPosition(devicePoint);
				// The icon depends on the icon type setting, the course parsed as an integer and
				// the status.
				deviceMarker.setIconId(DirectionIconMapper.getTypedDirectionIcon(AppSettings.getInstance(DeviceTracking.this).getIconType(),Integer.parseInt(trackData.course),trackData.status));
				deviceMarker.setTitle(trackData.deviceName);
				// Status 0 to 4 pick the label and color; any other value leaves the previous
				// label and detail on screen.
				switch (trackData.status) {
					case 0:// offline
						statusText.setText(R.string.offline);
						statusText.setTextColor(Color.rgb(163, 163, 163));
						statusDetailText.setText( trackData.statusDetail);
						// 离线
						break;
					case 1:// blocked
						statusText.setText(R.string.blocked);
						statusText.setTextColor(Color.rgb(27, 57, 209));
						statusDetailText.setText( trackData.statusDetail);
						break;
					case 2:// moving
						statusText.setText(R.string.moving);
						statusText.setTextColor(Color.rgb(17, 172, 13));
						// 行驶中
						if(trackData.stopped){
							// stopMinutes holds minutes, for example 1510 gives day 1, hour 1, min
							// 10, shown as "(1d 1h 10min)".
							int day=Integer.parseInt( trackData.stopMinutes)/60/24;
							int hour=Integer.parseInt( trackData.stopMinutes)/60-day*24;
							int min=Integer.parseInt( trackData.stopMinutes)-day*24*60-hour*60;
							statusDetailText.setText("(" + (day>0?day + getString(R.string.day):"") + (hour>0||day>0?( hour + getString(R.string.hour)):"") + min + getString( R.string.minute) + ") " + trackData.statusDetail);
						}else{
							statusDetailText.setText( trackData.statusDetail);
						}
						break;
					case 3:
						// Same breakdown as the stopped time. For example offMinutes 90 gives day
						// 0, hour 1 and min 30, shown as "(1h30min)" with the localized units.
						int day=trackData.offMinutes/60/24;
						int hour=trackData.offMinutes/60-day*24;
						int min=trackData.offMinutes-day*24*60-hour*60;
						statusText.setText(R.string.nosignal);
						statusText.setTextColor(Color.rgb(163, 163, 163));
						statusDetailText.setText("(" + (day>0?day + getString(R.string.day):"") + (hour>0||day>0?hour + getString(R.string.hour):"") + min
								+ getString(R.string.minute) + ") " + trackData.statusDetail);
						break;
					case 4:// sleep
						statusText.setText(R.string.sleeping);
						statusText.setTextColor(Color.rgb(163, 163, 163));
						statusDetailText.setText( trackData.statusDetail);
						break;
				}
				String gpsMode;
				// 0 is shown as LBS and 2 as WIFI; 1 and any other value use the GPS string.
				switch (trackData.locationType){
					case 0:
						gpsMode = "LBS";
						break;
					case 1:
						gpsMode = getResources().getString(R.string.gps);
						break;
					case 2:
						gpsMode = "WIFI";
						break;
					default:
						gpsMode = getResources().getString(R.string.gps);
						break;
				}
				// speed is a double, so 36 km/h shows as "36.0".
				String infoStr = getString(R.string.speed) + ":" + trackData.speed
						+ "Km/h\t\t\t" + getString(R.string.location_source) + gpsMode+"\n";

				// 信息
				if (trackData.workText != null&&trackData.workText.length()>0) {
					infoStr += trackData.workText;
				}

				infoText.setText(infoStr);
				timeText.setText(trackData.positionTime);
				addressText.setText(trackData.geocodedAddress);

				// A battery below 0 hides the row. Otherwise the icon is chosen by band, for
				// example 45% is below 60 but not below 40, so it gets battery_3.
				if (trackData.battery > -1) {
					batteryText.setText(trackData.battery + "%");
					if (trackData.battery < 10) {
						batteryIcon.setImageResource(R.drawable.battery_0);
					} else if (trackData.battery < 20) {
						batteryIcon.setImageResource(R.drawable.battery_1);
					} else if (trackData.battery < 40) {
						batteryIcon.setImageResource(R.drawable.battery_2);
					} else if (trackData.battery < 60) {
						batteryIcon.setImageResource(R.drawable.battery_3);
					} else if (trackData.battery < 80) {
						batteryIcon.setImageResource(R.drawable.battery_4);
					} else {
						batteryIcon.setImageResource(R.drawable.battery_5);
					}
					batteryLayout.setVisibility(View.VISIBLE);
				} else {
					batteryLayout.setVisibility(View.GONE);
				}
				// Added on every render with the same marker object and its updated position and
				// icon.
				mapView.addMarker(deviceMarker);
				// After a device change the marker is selected, the map zooms to 16 on it and
				// follows it. Otherwise the view is re-centered without changing zoom only while
				// following the device.
				if(needsCenter){
					mapView.setSelectedMarker(deviceMarker);
					needsCenter=false;
					MapStatus2 mapStatus = new MapStatus2();
					mapStatus.setZoom(16);
					mapStatus.setCenter(devicePoint);
					mapView.setMapStatus(mapStatus);
					followMode=2;
				}else {
					if (followMode == 2) {
						MapStatus2 mapStatus = new MapStatus2();
						mapStatus.setCenter(devicePoint);
						mapView.setMapStatus(mapStatus);
					}
				}
				// Called after each render that gets this far; it does nothing in this class.
				onTrackingRefreshed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Passed as the third ApiRequest argument. True for the first request after creation and after
	 * a refresh tap, and cleared once that request is built.
	 */
	private boolean firstRequest = true;
	/**
	 * Runs queryDeviceStatus from the query menu entry; exceptions are printed and dropped.
	 */
	private Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				queryDeviceStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Null before the first good render and after a failed tracking reply.
	 */
	MapMarker deviceMarker;
	private int permissionRequestCode=1;
	private DrawerLayout drawerLayout;

	/**
	 * Set in onResponse when the device changes and cleared by the next render, which then zooms
	 * to the device.
	 */
	boolean needsCenter=false;

	/**
	 * Looks up only when the GCJ-02 coordinates differ exactly from the last point. A locale
	 * containing both "zh" and "cn" asks the server (reply code 1); any other locale only moves
	 * the map center to the point. lastAddressPoint is updated in both cases.
	 */
	private void updateAddress(GeoPoint currentPoint) {
		if (lastAddressPoint == null || lastAddressPoint.getGcj02Lat() != currentPoint.getGcj02Lat()
				|| lastAddressPoint.getGcj02Lon() != currentPoint.getGcj02Lon()) {
			if (Locale.getDefault().toString().toLowerCase().contains("zh")
					&& Locale.getDefault().toString().toLowerCase().contains("cn")) {
				ApiRequest request = new ApiRequest(this, 1, false, "GetAddressByLatlng");// 声明处理回调的handler对象
				HashMap<String, Object> parameterMap = new HashMap<String, Object>();// 用来传递参数的集合
				parameterMap.put("Lat", String.valueOf(currentPoint.getGcj02Lat()));
				parameterMap.put("Lng", String.valueOf(currentPoint.getGcj02Lon()));
				parameterMap.put("MapType", MapFragment2.getMapTypeName());
				parameterMap.put("Language", getResources().getConfiguration().locale.getLanguage());
				request.setCallback(this);// 设置处理回调的对象
				request.execute(parameterMap);// 发出请求
			} else {
				mapView.setCenter(currentPoint);
			}
		}
		lastAddressPoint = currentPoint;
	}

	/**
	 * Reply code 0 goes to onResponse. Model is always sent as 0 here, not deviceModel.
	 */
	private void requestTracking() {
		ApiRequest request = new ApiRequest(this, 0, firstRequest,
				"GetTracking");// 声明处理回调的handler对象
		HashMap<String, Object> parameterMap = new HashMap<String, Object>();// 用来传递参数的集合
		parameterMap.put("DeviceID", deviceId);
		parameterMap.put("Model", 0);
		parameterMap.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		parameterMap.put("MapType", MapFragment2.getMapTypeName());
		parameterMap.put("Language", getResources().getConfiguration().locale.getLanguage());
		request.setCallback(this);// 设置处理回调的对象
		request.execute(parameterMap);// 发出请求
		firstRequest = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The first back press shows the exit dialog. Repeated back events are consumed without
	 * showing it again, and other keys take the default path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
			return true;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Interrupting the thread ends its loop through the InterruptedException thrown from sleep, so
	 * ticks and requests stop while paused. onResume starts a new thread.
	 */
	@Override
	protected void onPause() {
		resumed=false;
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		mapView.onPause();

		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length==1){
			int grant=grantResults[0];

		}
	}

	/**
	 * Syncs the selected device, then countdown 1 plus a post sends a tracking request at once. A
	 * new one-second tick thread starts, the cmd drawer entry is always hidden, and the health
	 * entry appears only for model 156.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		resumed = true;
		// 此处需要开启线程循环刷新
		if(deviceId!=AppSettings.getInstance(this).getDeviceId()) {
			deviceId = AppSettings.getInstance(this).getDeviceId();
			deviceNameText.setText( AppSettings.getInstance(this).getDeviceName());
		}
		countdown = 1;
		countdownHandler.sendEmptyMessage(0);
		refreshThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						countdownHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		refreshThread.start();
		deviceModel=AppSettings.getInstance(this).getDeviceModel();
		findViewById(R.id.nav_device_menu_cmd).setVisibility(View.GONE);
		if(deviceModel==156){
			findViewById(R.id.nav_device_menu_health).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.nav_device_menu_health).setVisibility(View.GONE);
		}

	}

	public void onTrackingRefreshed(){

	}

	/**
	 * Tracks drawerOpen only for drawer_content, ignoring any other drawer view.
	 */
	private class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerClosed(View drawerView) {
			if (drawerView == drawerContent) {
				drawerOpen = false;
			}

		}


		@Override
		public void onDrawerOpened(View drawerView) {
			if (drawerView == drawerContent) {
				drawerOpen = true;
			}
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			if (drawerView == drawerContent) {

			}
		}

	}

	/**
	 * The device marker registers its own listener in trackingHandler, so its taps are handled
	 * there.
	 */
	@Override
	public void onMarkerClick(MapMarker marker) {
	}
}
