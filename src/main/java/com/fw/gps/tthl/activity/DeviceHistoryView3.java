/*
 * Fetches a device's location history for the start and end times in the launching intent, then
 * shows it on a map fragment as a route line, markers and a playback cursor. onCreate wires the
 * views and calls loadHistory. onResponse parses the reply into points, computes each point's
 * bearing and kind, draws the route, adds markers and sizes the progress seek bar to the point
 * count. Every progress change calls showPoint, which moves the single current marker and rewrites
 * the info text. While the activity is resumed, a background thread posts ticks to playHandler,
 * which advances playback only while the play box is checked. The shared state is points,
 * currentIndex, currentFraction, selectedPoint and firstFrame.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import model.TrackPoint;

import com.fw.gps.tthl.R;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;
import com.fw.map.MapMarker;
import com.fw.map.MapStatus2;
import com.fw.map.Overlay2;
import com.fw.map.PolygonOverlay;
import com.fw.map.MapView2;

import api.AppSettings;
import api.ApiRequest;
import api.DirectionIconMapper;

import geo.GeoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryView3 extends Activity implements ApiRequest.ResponseCallback,
		MapMarker.OnMarkerClickListener {

	private MapFragment2 mapView = null;

	private List<TrackPoint> points;
	private String startTime;
	private String endTime;
	private List<MapMarker> markers;

	private ImageButton backButton;
	private TextView infoText;
	private TextView addressText;

	private SeekBar progressBar;
	private SeekBar speedBar;

	private CheckBox playCheckBox;

	boolean firstFrame = true;

	/**
	 * Returns the first time minus the second, in milliseconds, so callers pass the later time
	 * first. For example, a first argument fifteen minutes after the second gives 900000. If
	 * either string fails to parse, it returns 0, which callers treat as a gap of no length.
	 */
	public static long timeDifference(String beforeStr, String afterStr) {
		SimpleDateFormat mFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			Date dateBefore = mFormatter.parse(beforeStr);
			Date dateAfter = mFormatter.parse(afterStr);
			long difference = dateBefore.getTime() - dateAfter.getTime();
			return difference;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0L;
		}
	}

	private Thread playThread = null;

	private boolean active = true;

	/**
	 * A Handler built with no Looper argument binds to the thread that creates it. That is the
	 * main thread here, so each tick from playThread runs on the UI thread and may touch views.
	 * One message is one playback tick.
	 */
	private Handler playHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				if (playCheckBox.isChecked()) {
					if (progressBar.getProgress() < progressBar.getMax()) {
						// Speed settings 0 to 3 move the cursor a fraction of a segment per tick:
						// 2^p/8 gives 0.125, 0.25, 0.5 or 1. At speed 1, four ticks take the
						// fraction from 0 to 1, and the bar then steps one point. Its change
						// listener calls showPoint(progress, 0), which resets the fraction.
						if (speedBar.getProgress() <= 3) {
							// 1,2,4,8
							double range = Math.pow(2, 3);
							double step = Math.pow(2, speedBar.getProgress())
									/ range;
							DeviceHistoryView3.this.currentFraction += step;
							if (DeviceHistoryView3.this.currentFraction >= 1) {
								progressBar.setProgress(progressBar
										.getProgress() + 1);
							} else {
								showPoint(DeviceHistoryView3.this.currentIndex,
										DeviceHistoryView3.this.currentFraction);
							}
						}
						else {
							progressBar.setProgress(progressBar.getProgress() + 1);

						}

					} else {
						// At the last point playback stops by unchecking the box, which also
						// re-enables the progress bar through its listener.
						playCheckBox.setChecked(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};	

	/**
	 * Clearing first keeps points from an earlier load from mixing with the new reply. The reply
	 * arrives in onResponse, because this activity is the callback, and SelectCount caps the
	 * number of points asked for.
	 */
	private void loadHistory() {
		
		points.clear();

		ApiRequest action = new ApiRequest(this,
				0, true, "GetDevicesHistory");
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		requestData.put("StartTime", startTime);
		requestData.put("EndTime", endTime);
		requestData.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		requestData.put("ShowLBS", this.getIntent().getBooleanExtra("showlbs", false) ? 1 : 0);
		requestData.put("MapType", MapFragment2.getMapTypeName());
		requestData.put("SelectCount", 10000);

		action.setCallback(this);

		action.execute(requestData);
	}

	/**
	 * currentIndex and currentFraction give the playback cursor as a point index plus a 0 to 1
	 * position toward the next point. selectedPoint is the point whose text is shown in the info
	 * views.
	 */
	private int currentIndex;
	private double currentFraction;
	private TrackPoint selectedPoint;
	MapMarker currentMarker;

	/**
	 * The index and fraction are stored before the range check, so the play handler keeps counting
	 * from them even when the call is ignored.
	 */
	private void showPoint(int index, double fraction) {

		
		currentIndex = index;
		currentFraction = fraction;
		
		if(points.size() <= 0 || index < 0 || index >= points.size())
		{
			return;
		}

		GeoPoint center = null;

		// A fraction of exactly 0 or 1, or the last point, has no next segment to interpolate
		// along, so the marker sits on the point itself.
		if (fraction == 0 || fraction == 1 || index >= points.size() - 1) {
			center = MapFragment2.createGeoPoint(
					points.get(index).lat,
					points.get(index).lng);

		} else {

			// Linear interpolation in plain lat/lng: with lat 10.0 and 10.4 at a fraction of 0.25,
			// the marker lat becomes 10.1.
			double lat = points.get(index).lat
					+ fraction
					* (points.get(index + 1).lat - points.get(index).lat);
			double lng = points.get(index).lng
					+ fraction
					* (points.get(index + 1).lng - points.get(index).lng);

			center = MapFragment2.createGeoPoint(lat, lng);

		}

		// One marker is created lazily and reused for the whole playback; only its position, icon
		// and direction change per frame.
		if(currentMarker == null)
		{
			currentMarker = new MapMarker();
			currentMarker.setId("marker");
			currentMarker.setOverlayType(Overlay2.TYPE_MARKER);
			currentMarker.setOnMarkerClickListener(this);
		}

		currentMarker.setPosition(center);
		currentMarker.setIconId(DirectionIconMapper.getTypedDirectionIcon(
				AppSettings.getInstance(this).getIconType(),

				0, points.get(index).iconState));

		currentMarker.setDirection(points.get(index).direction);

		// The first frame centers the map at zoom 14. Later frames only pan, so a zoom level the
		// user chose is kept.
		if (firstFrame) {
			MapStatus2 mapStatus = new MapStatus2();
			mapStatus.setCenter(center);
			mapStatus.setZoom(14);
			mapView.setMapStatus(mapStatus);
		} else {

			if (mapView.getMapStatus().getZoom() > 5) {
				GeoPoint sw = mapView.getMapStatus().getSouthWest();
				GeoPoint ne = mapView.getMapStatus().getNorthEast();

				// x and y give the marker's place in the visible bounds, with 0 at the south-west
				// corner and 1 at the north-east. For example, y = 0.85 lies in the top 20 percent
				// and triggers a re-center.
				double y = (center.getWgs84Lat() - sw.getWgs84Lat())
						/ (ne.getWgs84Lat() - sw.getWgs84Lat());

				double x = (center.getWgs84Lon() - sw.getWgs84Lon())
						/ (ne.getWgs84Lon() - sw.getWgs84Lon());

				// re-center once the marker nears the edge of the visible area
				if (y < 0.2 || y > 0.8 || x < 0.2 || x > 0.8) {

					MapStatus2 mapStatus = new MapStatus2();
					mapStatus.setCenter(center);

					mapView.setMapStatus(mapStatus);

				}

			}

		}

		mapView.addMarker(currentMarker);
		firstFrame = false;

		String stateText = "";

		switch (points.get(index).locationType) {
		case 0:
			stateText = "LBS";
			break;

		case 1:
			stateText = getResources().getString(R.string.text_gps);
			break;

		case 2:
			stateText = "WIFI";
			break;
		}

		TrackPoint point = points.get(index);

		// The text is rebuilt only when the whole point changes. Frames at fractions between
		// points reuse the text already shown.
		if(selectedPoint != point)
		{
			String info = "";
			
			// A type 3 point always has a next point: onResponse gives the last point type 2, and
			// a single point has a gap of 0. So index + 1 is in range here, and the stop lasts
			// until that next point's time.
			if (point.pointType == 3)
			{
				long period = timeDifference(points.get(index + 1).time,
						point.time);

				period /= 60000;

				// Minutes are split into days, hours and minutes. For example, 1505 minutes gives
				// 1 day, 1 hour and 5 minutes. Hours are shown whenever days are, even when hours
				// is 0.
				long days = period / 1440;
				long hours = (period - days * 24 * 60) / 60;
				long minutes = (period - days * 24 * 60) - hours * 60;

				String time = "";

				time = (days > 0 ? days
						+ getResources().getString(R.string.day) : "")
						+ (hours > 0 || days > 0 ? hours
								+ getResources().getString(R.string.hours) : "")
						+ minutes + getResources().getString(R.string.minute);

				// split(" ")[1] keeps only the HH:mm:ss part of the "yyyy-MM-dd HH:mm:ss"
				// timestamps.
				info += getResources().getString(R.string.tracectime) + ":"
						+ point.time.split(" ")[1] + " "
						+ getResources().getString(R.string.stoptime) + ":"
						+ points.get(index + 1).time.split(" ")[1] + "\n";

				info += getResources().getString(R.string.stoplong) + ":" + time
						+ " " + getResources().getString(R.string.state) + stateText;
				
				
			} else {
				info += getResources().getString(R.string.devpt)
						+ point.time + "\n";
				info += getResources().getString(R.string.state) + stateText
						+ " ";
				// For stopped points the stop length comes from the server's stm field as a whole
				// number of minutes, not from the gap to the next point.
				if (point.stopped) {
					int days = Integer.parseInt(point.stopMinutes) / (24 * 60);
					int hours = (Integer.parseInt(point.stopMinutes) - days * 24 * 60) / 60;
					int minutes = (Integer.parseInt(point.stopMinutes) - days * 24 * 60)
							- hours * 60;

					String time = "";

					time = (days > 0 ? days
							+ getResources().getString(R.string.day) : "")
							+ (hours > 0 || days > 0 ? hours
									+ getResources().getString(R.string.hours) : "")
							+ minutes + getResources().getString(R.string.minute);

					info += getResources().getString(R.string.stoplong) + ":"
							+ time;
				} else {
					info +=
							getResources().getString(R.string.aa041) + ":"
									+ point.speed + "Km/h  "
									+ getResources().getString(R.string.aa042) + ":"
									+ getResources().getString(DirectionIconMapper.getCompassIcon(
											Integer.parseInt(point.course)));
				}

			}
			infoText.setText(info);
			addressText.setText(point.lat + "," + point.lng
					+ " " + getResources().getString(R.string.text_searchaddress));
			
			selectedPoint = point;
		}
		
	}

	/**
	 * Route markers carry their point index as their id, so a click jumps the progress bar there,
	 * and the bar's listener shows that point. The playback marker's id "marker" does not parse,
	 * and the caught exception leaves the click with no effect.
	 */
	@Override
	public void onMarkerClick(MapMarker marker) {

		try {
			progressBar.setProgress(Integer.parseInt(marker.getId()));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResponse(String method, int requestCode,
			String responseString) {

		try {
			JSONObject jsonResult = new JSONObject(responseString);

			points.clear();

			// Only state 0 yields points. Any other state leaves the list empty and falls into the
			// empty-history path below.
			if (jsonResult.getInt("state") == 0) {

				JSONArray devices = jsonResult.getJSONArray("devices");

				int trackCount = devices.length();

				for (int index = 0; index < trackCount; index++) {

					JSONObject jsonPoint = devices.getJSONObject(index);

					TrackPoint p = new TrackPoint();

					p.deviceId = AppSettings.getInstance(this).getDeviceId();
					p.deviceName = AppSettings.getInstance(this).getDeviceName();

					p.time = jsonPoint.getString("pt");

					p.lng = Double.parseDouble(jsonPoint.getString("lng"));
					p.lat = Double.parseDouble(jsonPoint.getString("lat"));

					// skip points closer than 5 to the previous one
					if (points.size() > 0) {
						// The distance test runs before the remaining fields are read, so a
						// skipped point is never fully parsed. Each point is compared with the
						// last kept point, not the last received one.
						if (GeoUtils.getDistance(
								points.get(points.size() - 1).lat,
								points.get(points.size() - 1).lng, p.lat,
								p.lng) < 5) {
							continue;
						}
					}

					p.course = jsonPoint.getString("c");
					// This course-based direction is temporary: the loop after drawRoute replaces
					// it with the bearing to the next point for all but the last point.
					p.direction = Integer.parseInt(p.course);

					p.speed = Double.parseDouble(jsonPoint.getString("s"));

					p.stopped = jsonPoint.getInt("stop") == 1;

					p.locationType = jsonPoint.getInt("g");

					p.stopMinutes = jsonPoint.getString("stm");

					if (p.stopped) {
						p.iconState = 2;
					} else {
						p.iconState = 1;
					}

					points.add(p);

				}

			}
			
			// An empty list, whether from a failed state, no rows or rows all filtered out, closes
			// the screen after a toast.
			if(points.size() == 0)
			{
				Toast.makeText(this, R.string.toast_historyempty, Toast.LENGTH_LONG).show();
				this.finish();
			}
			else
			{
				drawRoute();

				// A point's kind must be set before addMarker(i), because addMarker picks the icon
				// and text from pointType. The single loop keeps that order.
				for (int i = 0; i < points.size(); i++) {

					if (i < points.size() - 1) {

						TrackPoint point = points.get(i);

						double s = GeoUtils.getBearing(
								points.get(i).lat, points.get(i).lng,
								points.get(i + 1).lat,
								points.get(i + 1).lng);

						point.direction = (float) s;
					} else {
						points.get(i).direction = Integer.parseInt(points.get(i).course);
					}

					long t = 0;

					if (i < points.size() - 1) {

						t = timeDifference(
								points.get(i + 1).time, points.get(i).time);

					} else {
						t = 0;
					}

					// 1 start, 2 end, 3 stop of more than 10 minutes, 0 normal
					if (i == 0) {

						points.get(i).pointType = 1;

						// A first point followed by a gap longer than 10 minutes is typed as a
						// stop. addMarker still gives it the start icon, because it checks the
						// index first, but its text describes the stop.
						if (t / 60000 > 10) {
							points.get(i).pointType = 3;
						}
					} else if (i == points.size() - 1) {
						points.get(i).pointType = 2;
					} else if (t / 60000 > 10) {
						points.get(i).pointType = 3;
					} else {
						points.get(i).pointType = 0;
					}

					addMarker(i);
				}
	
				// Seek bar positions map one-to-one to point indexes, from 0 to size - 1. A bar
				// already at 0 reports no change, so the first point is shown here if
				// nothing has been shown yet.
				progressBar.setMax(points.size() - 1);
				progressBar.setProgress(0);
				if (firstFrame)
					showPoint(0, 0);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.request_failed, Toast.LENGTH_LONG).show();
			finish();
		}

	}

	/**
	 * requestWindowFeature must run before setContentView, or Android throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		startTime = this.getIntent().getStringExtra("start");
		endTime = this.getIntent().getStringExtra("end");

		markers = new LinkedList<MapMarker>();
		points = new LinkedList<TrackPoint>();

		this.setContentView(R.layout.device_history_view3);

		infoText = findViewById(R.id.HisInfotextView4);
		addressText = findViewById(R.id.textView27);

		addressText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Captures the point that was selected at click time, so a late reply for an older
				// point is not shown. Before any point is shown there is nothing to look up.
				TrackPoint point = selectedPoint;
				if (point == null) return;
				
				GeoPoint mapPoint = MapFragment2.createGeoPoint(selectedPoint.lat, selectedPoint.lng);
				
				// Only for a locale string containing both "zh" and "cn" is the address fetched
				// from the server, with request code 1 and its own callback. In every other locale
				// the map is just centered on the point.
				if(Locale.getDefault().toString().toLowerCase().contains("zh")&&
						Locale.getDefault().toString().toLowerCase().contains("cn"))
				{
					ApiRequest action = new ApiRequest(DeviceHistoryView3.this,
							1,
							false, "GetAddressByLatlng");
					HashMap<String, Object> requestData = new HashMap<String, Object>();

					requestData.put("Lat", String.valueOf(mapPoint.getRawLat()));
					requestData.put("Lng", String.valueOf(mapPoint.getRawLon()));
					requestData.put("MapType", MapFragment2.getMapTypeName());
					requestData.put("Language", 
							getResources().getConfiguration().locale.getLanguage());

					action.setCallback(new ApiRequest.ResponseCallback() {
						@Override
						public void onResponse(String method,
								int requestCode, String responseString) {

							// A reply is dropped if the selected point changed while the request
							// was in flight, and an empty reply never replaces the text.
							if(point == selectedPoint)
							{
								if(responseString.length() > 0) {
									addressText.setText(responseString);

								}

							}
							

						}
					});

					action.execute(requestData);


				}
				else
				{
				
					DeviceHistoryView3.this.mapView.setCenter(mapPoint);

				}
				
				
			}
		});
		

		backButton = findViewById(R.id.HistoryBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeviceHistoryView3.this.finish();
			}
		});

		
		mapView = MapFragment2.newInstance();
		
		FragmentManager fm = this.getFragmentManager(); 
		FragmentTransaction ft = fm.beginTransaction(); 
		ft.replace(R.id.HisMapLayout3, mapView); 
		ft.commit(); 		
		
		playCheckBox = findViewById(R.id.HisPlayBtn3);

		// start button action
		playCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (playCheckBox.isChecked()) {

					// Starting playback at the end rewinds to the first point. setProgress(0)
					// shows it through the bar's listener. The bar is disabled during playback so
					// dragging cannot fight the ticks.
					if (progressBar.getProgress() >= progressBar.getMax()) {
						progressBar.setProgress(0);
					}
					progressBar.setEnabled(false);

				} else {
					progressBar.setEnabled(true);
				}

			}
		});

		progressBar = findViewById(R.id.HisplaySeekBar3);
		speedBar = findViewById(R.id.HisplaySpeedBar3);

		// Speed values run from 0 to 5: 0 to 3 are fractional steps and 4 to 5 are whole-point
		// steps, as handled in playHandler and playThread.
		speedBar.setMax(5);

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Fires for both user drags and programmatic setProgress calls. It always shows the
			// point at fraction 0, so every seek snaps the cursor onto a recorded point.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				showPoint(progress, 0);
			}
		});

		findViewById(R.id.ZoomInBtn3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each zoom button disables itself at the map's limit and re-enables the other
				// one, so the pair always reflects the current zoom range.
				mapView.setZoomLevel(mapView.getMapStatus().getZoom() + 1);

				if (mapView.getMapStatus().getZoom() >= mapView
						.getMaxZoomLevel()) {

					findViewById(R.id.ZoomInBtn3).setEnabled(false);

				}
				findViewById(R.id.ZoomOutBtn3).setEnabled(true);

			}
		});

		findViewById(R.id.ZoomOutBtn3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mapView.setZoomLevel(mapView.getMapStatus().getZoom() - 1);

						if (mapView.getMapStatus().getZoom() <= mapView
								.getMinZoomLevel()) {

							findViewById(R.id.ZoomOutBtn3).setEnabled(false);

						}
						findViewById(R.id.ZoomInBtn3).setEnabled(true);
					}
				});

		
		((CheckBox) findViewById(R.id.LayerBtn3)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Keeps the current map type and switches only the second argument, passing 2 when
				// checked and 1 when unchecked.
				if (((CheckBox) findViewById(R.id.LayerBtn3)).isChecked()) {
					mapView.setMapType(
							mapView.getMapType(),
							2);
				} else {
					mapView.setMapType(
							mapView.getMapType(),
							1);
				}
				
			}
		});

		mapView.setOnGeocodeListener(new MapView2.OnGeocodeListener() {

			@Override
			public void onGeocode(String result) {
				
				// Empty geocode results are ignored, leaving the coordinate text in place.
				if(result.length() > 0)
				{
					addressText.setText(result);
					
					
				}
				
			}
		});
		
		// The request goes out only after every view and listener above is bound, because
		// onResponse and showPoint use the progress bar, info views and map.
		loadHistory();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// Unchecking stops playback through the handler's check. Interrupting makes the thread's
		// sleep throw, which ends its loop, and onResume later starts a fresh thread.
		playCheckBox.setChecked(false);

		if (playThread != null) {
			playThread.interrupt();
		}

		mapView.onPause();
		
		super.onPause();
	}

	@Override
	protected void onResume() {

		// The thread posts a tick every 120, 100 or 90 ms for speeds up to 3, 4 and 5, and it
		// ticks even while paused. playHandler ignores ticks unless the play box is checked.
		playThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					while (true) {
						
						long delay = 0;
						
						if(speedBar.getProgress() <= 3)
						{
							delay = 120;
							
						}
						else if(speedBar.getProgress() == 4)
						{
							delay = 100;
						}
						else if(speedBar.getProgress() == 5)
						{
							delay = 90;
						}
						
						playHandler.sendEmptyMessage(0);
						
						Thread.sleep(delay);
						
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});

		playThread.start();
		
		mapView.onResume();
		
		super.onResume();
	}

	/**
	 * Only the start point, the end point and type 3 points get a marker; any other index returns
	 * before the marker is added. The index is stored as the marker id so onMarkerClick can map a
	 * click back to a point.
	 */
	public void addMarker(int index) {
		MapMarker marker = new MapMarker();

		marker.setPosition(MapFragment2.createGeoPoint(points.get(index).lat,
				points.get(index).lng));

		if (index == 0) {

			marker.setIconId(R.drawable.ico_start_pin);

			marker.setOverlayType(Overlay2.TYPE_INFO_WINDOW);

		} else if (index == points.size() - 1) {

			marker.setIconId(R.drawable.ico_markboard_end);

			marker.setOverlayType(Overlay2.TYPE_INFO_WINDOW);

		} else {

			if (points.get(index).pointType == 3) {
				marker.setIconId(R.drawable.ico_stop_pin);
			} else {
				return;
			}

			marker.setOverlayType(Overlay2.TYPE_INFO_WINDOW);
		}

		String stateText = "";

		switch (points.get(index).locationType) {
		case 0:
			stateText = "LBS";
			break;

		case 1:
			stateText = getResources().getString(R.string.text_gps);
			break;

		case 2:
			stateText = "WIFI";
			break;
		}

		String info = "";

		// Builds the same content as showPoint's info text but with more line breaks, for the
		// marker's info window snippet.
		if (points.get(index).pointType == 3) {
			long period = timeDifference(points.get(index + 1).time,
					points.get(index).time);

			period /= 60000;

			long days = period / 1440;
			long hours = (period - days * 24 * 60) / 60;
			long minutes = (period - days * 24 * 60) - hours * 60;

			String time = "";

			time = (days > 0 ? days + getResources().getString(R.string.day) : "")
					+ (hours > 0 || days > 0 ? hours + getResources().getString(R.string.hours) : "")
					+ minutes + getResources().getString(R.string.minute);

			
			info += getResources().getString(R.string.tracectime) + ":"
					+ points.get(index).time.split(" ")[1] + "\n";
			info += getResources().getString(R.string.stoptime) + ":"
					+ points.get(index + 1).time.split(" ")[1] + "\n";
			info += getResources().getString(R.string.stoplong) + ":\n" + time + "\n"
					+ getResources().getString(R.string.state) + stateText;
		} else {
			info += getResources().getString(R.string.devpt) + points.get(index).time
					+ "\n";
			info += getResources().getString(R.string.state) + stateText + "\n";
			info += getResources().getString(R.string.aa041) + ":" + points.get(index).speed
					+ "Km/h\n";
			info +=
					getResources().getString(R.string.aa042) + ":"
							+ getResources().getString(
									DirectionIconMapper.getCompassIcon(Integer.parseInt(
											points.get(index).course)));

			if (points.get(index).stopped) {
				int days = Integer.parseInt(points.get(index).stopMinutes) / (24 * 60);
				int hours = (Integer.parseInt(points.get(index).stopMinutes) - days * 24 * 60) / 60;
				int minutes = (Integer.parseInt(points.get(index).stopMinutes) - days * 24 * 60)
						- hours * 60;

				String time = "";

				time = (days > 0 ? days + getResources().getString(R.string.day) : "")
						+ (hours > 0 || days > 0 ? hours + getResources().getString(R.string.hours)
								: "")
						+ minutes + getResources().getString(R.string.minute);

				info += "\n" + getResources().getString(R.string.stoplong) + ":" + time;
			}

		}

		marker.setId(String.valueOf(index));

		marker.setOnMarkerClickListener(this);

		marker.setSnippet(info);

		mapView.addMarker(marker);

		// Markers are also kept in the markers list, separate from the map's own copy.
		markers.add(marker);

	}

	PolygonOverlay routeLine;
	/**
	 * Draws the track as one overlay, created on the first call with its stroke style and reused
	 * on later calls. At least two points are needed for a line.
	 */
	public void drawRoute() {

		if (points.size() < 2) {

			return;
		}

		if (routeLine == null) {

			routeLine = new PolygonOverlay();

			routeLine.setStrokeColor(Color.rgb(42, 161, 248));
			routeLine.setStrokeWidth(15);
			routeLine.setFilled(true);
		}

		List<GeoPoint> latlngList = new ArrayList<GeoPoint>();

		for (int i = 0; i < points.size(); i++) {

			GeoPoint cord = MapFragment2.createGeoPoint(points.get(i).lat,
					points.get(i).lng);

			if (latlngList.size() > 0) {

				// Consecutive points with exactly equal WGS84 coordinates collapse into one
				// vertex. Only neighbors are compared, so a return to an earlier spot is kept.
				if (latlngList.get(latlngList.size() - 1).getWgs84Lat() == cord
						.getWgs84Lat()
						&& latlngList.get(latlngList.size() - 1)
								.getWgs84Lon() == cord.getWgs84Lon()) {
					continue;
				}

			}

			latlngList.add(cord);
		}

		// If the collapse leaves fewer than two distinct vertices, no line is drawn.
		if (latlngList.size() < 2) {

			return;
		}

		routeLine.setPoints(latlngList);

		mapView.addPolygon(routeLine);

	}

}
