/*
 * Replays one device's recorded track on a map. onCreate wires the views and map fragment, then
 * calls requestHistory. The reply arrives in onResponse, which parses it into points, draws the
 * route line and one marker per point, and maps the progress seek bar onto point indexes. Any
 * change to that seek bar calls showPoint, which moves the single moving marker and fills the info
 * text. For playback, onResume starts a thread that posts a tick every 90 to 120 ms to
 * playHandler, and onPause stops it. The handler advances currentIndex and segmentFraction, which
 * it shares with showPoint, while the play box is checked.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import api.AppSettings;
import api.ApiRequest;
import api.DirectionIconMapper;

import model.TrackPoint;

import com.fw.gps.tthl.R;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;
import com.fw.map.MapMarker;
import com.fw.map.MapStatus2;
import com.fw.map.Overlay2;
import com.fw.map.PolygonOverlay;

import geo.GeoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryView extends Activity implements ApiRequest.ResponseCallback, MapMarker.OnMarkerClickListener {
	private MapFragment2 mapFragment = null;
	/**
	 * The single moving marker with id "marker". showPoint creates it on its first call and reuses
	 * it after that.
	 */
	MapMarker currentMarker;
	/**
	 * drawRoute creates this route polyline once and reuses it on later calls.
	 */
	PolygonOverlay routeLine;

	private TextView infoText;
	private ImageButton backButton;
	private CheckBox playCheckBox;
	private SeekBar progressSeekBar, speedSeekBar;

	private String startTime;
	private String endTime;

	private List<MapMarker> markers;
	private List<TrackPoint> points;

	/**
	 * currentIndex and segmentFraction give the playback position: a fraction from 0 to 1 of the
	 * way from point currentIndex to the next point. showPoint writes both, and playHandler reads
	 * them and advances the fraction.
	 */
	private int currentIndex;
	private double segmentFraction;

	/**
	 * Stays true until showPoint first runs. That first call centres the map and zooms it to 14.
	 */
	boolean firstLocate = true;
	private Thread playThread = null;

	/**
	 * onMarkerClick flips this on each click. Because it starts true, the first click clears the
	 * selection, the second seeks to the clicked marker, and so on in turn.
	 */
	private boolean deselectPending = true;

	/**
	 * Returns start minus stop in milliseconds, or 0 if either string fails to parse. Callers pass
	 * (next, current), so a next time one hour later gives 3600000.
	 */
	public static long timeDifference(String start, String stop) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long diffsec = 0;
		try {
			Date d1 = simpleDateFormat.parse(start);
			Date d2 = simpleDateFormat.parse(stop);
			long diff = d1.getTime() - d2.getTime();
			diffsec = diff;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return diffsec;
	}

	/**
	 * Clears points and posts the history query with request code 0. The reply comes back through
	 * onResponse because this activity is set as the callback.
	 */
	private void requestHistory() {
		points.clear();

		ApiRequest api = new ApiRequest(this, 0, true, "GetDevicesHistory");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("StartTime", startTime);
		params.put("EndTime", endTime);
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		// The "showlbs" intent extra is sent as 1 or 0.
		params.put("ShowLBS", getIntent().getBooleanExtra("showlbs", false) ? 1 : 0);
		params.put("MapType", MapFragment2.getMapTypeName());
		params.put("SelectCount", 10000);
		api.setCallback(this);
		api.execute(params);
	}

	/**
	 * Both values are stored before the range check, so even an out-of-range call changes the
	 * playback position.
	 */
	private void showPoint(int index, double fraction) {
		currentIndex = index;
		segmentFraction = fraction;

		if (points.size() <= 0 || index < 0 || index >= points.size()) return;

		GeoPoint gp;
		double lat, lon;

		// Uses the exact point when no blending is needed, or when there is no next point to blend
		// toward.
		if (fraction == 0 || fraction == 1 || index >= points.size() - 1) {
			lat = points.get(index).lat;
			lon = points.get(index).lng;

			gp = MapFragment2.createGeoPoint(lat, lon);
		} else {
			lat = points.get(index).lat;
			lon = points.get(index).lng;

			// Linear interpolation toward the next point. With lat 10.0, a next lat of 10.4 and a
			// fraction of 0.25, this gives 10.1.
			lat = lat + (points.get(index + 1).lat - lat) * fraction;
			lon = lon + (points.get(index + 1).lng - lon) * fraction;

			gp = MapFragment2.createGeoPoint(lat, lon);
		}

		if (currentMarker == null) {
			currentMarker = new MapMarker();
			currentMarker.setId("marker");
			currentMarker.setOverlayType(Overlay2.TYPE_MARKER);
			currentMarker.setOnMarkerClickListener(this);
		}
		// The title holds the index, so clicking the moving marker also seeks to that index
		// through onMarkerClick.
		currentMarker.setTitle("" + index);

		currentMarker.setPosition(gp);
		// iconState is 1 for moving points and 2 for stopped points, as set in onResponse.
		currentMarker.setIconId(DirectionIconMapper.getTypedDirectionIcon(AppSettings.getInstance(this).getIconType(), 0, points.get(index).iconState));
		currentMarker.setDirection(points.get(index).direction);

		if (firstLocate) {
			MapStatus2 mapStatus = new MapStatus2();
			mapStatus.setCenter(gp);
			mapStatus.setZoom(14);
			mapFragment.setMapStatus(mapStatus);
		} else {
			// Above zoom 5, this finds where the point sits as a fraction of the visible box on
			// each axis. It re-centres without changing zoom only when the point enters the outer
			// 20% band; for example, vert 0.85 triggers a re-centre.
			if (mapFragment.getMapStatus().getZoom() > 5F) {
				GeoPoint sw = mapFragment.getMapStatus().getSouthWest();
				GeoPoint ne = mapFragment.getMapStatus().getNorthEast();
				double vert = (gp.getWgs84Lat() - sw.getWgs84Lat()) / (ne.getWgs84Lat() - sw.getWgs84Lat());
				double horiz = (gp.getWgs84Lon() - sw.getWgs84Lon()) / (ne.getWgs84Lon() - sw.getWgs84Lon());
				if (vert < 0.2 || vert > 0.8 || horiz < 0.2 || horiz > 0.8) {
					MapStatus2 mapStatus = new MapStatus2();
					mapStatus.setCenter(gp);
					mapFragment.setMapStatus(mapStatus);
				}
			}
		}

		// The same marker object is added again on every call.
		mapFragment.addMarker(currentMarker);

		firstLocate = false;

		String locationType = "";
		// Any code other than 0, 1 or 2 leaves the label empty.
		switch (points.get(index).locationType) {
		case 0:
			locationType = "LBS";
			break;
		case 1:
			locationType = getResources().getString(R.string.rssi_gps);
			break;
		case 2:
			locationType = "WIFI";
			break;
		}

		String posStr = "";
		// Type 3 reads the next point's time, so it needs index + 1 to exist. Only the time-of-day
		// part after the space is shown.
		if (points.get(index).pointType == 3) {
			TrackPoint curp = points.get(index);
			TrackPoint nextp = points.get(index + 1);
			// Minutes are split into days, hours and minutes. 1505 gives 1 day, 1 hour and 5
			// minutes. Hours appear when they are nonzero or when days appear, so 5 minutes shows
			// minutes alone.
			long stopMinutes = timeDifference(nextp.time, curp.time) / 60000;
			long days = stopMinutes / 24 / 60;
			long hours = stopMinutes / 60 - days * 24L;
			long minutes = stopMinutes - days * 24L * 60 - hours * 60;

			String interval = (days > 0 ? days + getResources().getString(R.string.str_day) : "") +
			                  (hours > 0 || days > 0 ? hours + getResources().getString(R.string.str_hour) : "") +
			                  minutes + getResources().getString(R.string.history_minute);
			posStr =  getResources().getString(R.string.history_start)  + ":" + curp.time.split(" ")[1]
			          + " " + getResources().getString(R.string.history_end)  + ":" + nextp.time.split(" ")[1] + "\n"
			          + getResources().getString(R.string.history_thisinterval)  + ":" + interval + " " + getResources().getString(R.string.history_use) + locationType ;
		} else {
			posStr = getResources().getString(R.string.history_time)
			         + points.get(index).time
			         + "\n"
			         + getResources().getString(R.string.history_use)
			         + locationType
			         + " ";

			if (points.get(index).stopped) {
				// stopMinutes is a string of whole minutes, split into days, hours and minutes the
				// same way as above.
				int days = Integer.parseInt(points.get(index).stopMinutes) / 60 / 24;
				int hours = (Integer.parseInt(points.get(index).stopMinutes) - days * 24 * 60) / 60;
				int minutes = Integer.parseInt(points.get(index).stopMinutes) - days * 24 * 60 - hours * 60;

				posStr += getResources().getString(R.string.history_thisinterval) + ":" +  (days > 0 ? days + getResources().getString(R.string.str_day) : "") +
				          (hours > 0 || days > 0 ? hours + getResources().getString(R.string.str_hour) : "") + minutes + getResources().getString(R.string.history_minute);
			} else {
				posStr += getResources().getString(R.string.history_speed) + ":" + points.get(index).speed + "Km/h  " + getResources().getString(R.string.history_dir) + ":" +
				          getResources().getString(DirectionIconMapper.getCompassIcon(Integer.parseInt(points.get(index).course)));
			}
		}

		infoText.setText(posStr);
	}

	@Override
	public void onMarkerClick(MapMarker marker) {
		if (!deselectPending) {
			deselectPending = true;
			// Setting the progress fires onProgressChanged, which calls showPoint(index, 0).
			progressSeekBar.setProgress(Integer.parseInt(marker.getTitle()));
		} else {
			// deselect marker
			deselectPending = false;
			mapFragment.clearSelectedMarker();
		}
	}

	@Override
	public void onResponse(String method, int requestCode, String data) {
		try {
			JSONObject json = new JSONObject(data);
			// Points are cleared again so that a reply replaces the list and never adds to it.
			points.clear();

			if (json.getInt("state") == 0) {
				JSONArray devices = json.getJSONArray("devices");
				int size = devices.length();

				for (int i = 0; i < size; ++i) {
					JSONObject dev = devices.getJSONObject(i);
					TrackPoint p = new TrackPoint();
					p.deviceId = AppSettings.getInstance(this).getDeviceId();
					p.deviceName = AppSettings.getInstance(this).getDeviceName();
					p.time = dev.getString("pt");
					p.lng = Double.parseDouble(dev.getString("lng"));
					p.lat = Double.parseDouble(dev.getString("lat"));

					if (points.size() > 0) {
						// filter overly near points
						double d = GeoUtils.getDistance(points.get(points.size() - 1).lat, points.get(points.size() - 1).lng, p.lat, p.lng);

						if (d < 5) {
							continue;
						}
					}

					// The raw course string is kept for the compass text, and its int value is
					// used as the marker direction.
					p.direction = Integer.parseInt(p.course = dev.getString("c"));
					p.speed = Double.parseDouble(dev.getString("s"));
					p.stopped = (dev.getInt("stop") == 1);
					p.locationType = dev.getInt("g");
					p.stopMinutes = dev.getString("stm");

					if (p.stopped) {
						p.iconState = 2;
					} else {
						p.iconState = 1;
					}

					points.add(p);
				}
			}

			if (points.size() == 0) {
				Toast.makeText(this, R.string.history_not_found, Toast.LENGTH_LONG).show();
				finish();
			} else {
				// The line is drawn before the markers, so a single point gets markers and the
				// seek bar but no line.
				drawRoute();

				for (int i = 0; i < points.size(); i++) {
					addMarker(i);
				}

				// The maximum is size - 1, so seek bar progress maps directly onto a point index. A
				// bar already at 0 reports no change, so the first point is shown here if
				// nothing has been shown yet.
				progressSeekBar.setMax(points.size() - 1);
				progressSeekBar.setProgress(0);
				if (firstLocate)
					showPoint(0, 0);
			}
		} catch (JSONException e) {
			// On malformed JSON the activity shows a failure toast and closes.
			e.printStackTrace();
			Toast.makeText(this, R.string.request_failed, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Picks the icon by position and type. Index 0 is checked first, so a one-point track shows
	 * the start icon. Start, end and type-3 points use info-window overlays. Other points are
	 * plain markers, and only GPS points are rotated by their direction.
	 */
	public void addMarker(int index) {
		MapMarker marker = new MapMarker();
		marker.setPosition(MapFragment2.createGeoPoint(points.get(index).lat, points.get(index).lng));
		if (index == 0) {
			marker.setIconId(R.drawable.icon_apk_start);
			marker.setOverlayType(Overlay2.TYPE_INFO_WINDOW);
		} else if (index == points.size() - 1) {
			marker.setIconId(R.drawable.icon_apk_end);
			marker.setOverlayType(Overlay2.TYPE_INFO_WINDOW);
		} else if (points.get(index).pointType == 3) {
			marker.setIconId(R.drawable.stop_point);
			marker.setOverlayType(Overlay2.TYPE_INFO_WINDOW);
		} else {
			if (points.get(index).locationType == 1) {	// gps
				marker.setDirection(points.get(index).direction);
				marker.setIconId(R.mipmap.ic_direction_bb89ff);
			} else {
				marker.setIconId(R.mipmap.ic_direction_bb89);
			}

			marker.setOverlayType(Overlay2.TYPE_MARKER);
		}

		String locationType;
		switch (points.get(index).locationType) {
		case 0:
			locationType = "LBS";
			break;
		case 1:
			locationType = getResources().getString(R.string.rssi_gps);
			break;
		case 2:
			locationType = "WIFI";
			break;
		default:
			locationType = "";
			break;
		}

		String posStr = "";

		if (points.get(index).pointType == 3) {
			TrackPoint curp = points.get(index);
			TrackPoint nextp = points.get(index + 1);
			long stopMinutes = timeDifference(nextp.time, curp.time) / 60000;
			long days = stopMinutes / 24 / 60;
			long hours = stopMinutes / 60 - days * 24L;
			long minutes = stopMinutes - days * 24L * 60 - hours * 60;
			String interval = (days > 0 ? days + getResources().getString(R.string.str_day) : "") +
			                  (hours > 0 || days > 0 ? hours + getResources().getString(R.string.str_hour) : "") +
			                  minutes + getResources().getString(R.string.history_minute);
			posStr = points.get(index).deviceName + "##" + getResources().getString(R.string.history_use) + locationType
			         + "\n" + getResources().getString(R.string.history_start)  + ":" + curp.time.split(" ")[1] + "\n"
			         + getResources().getString(R.string.history_end) + ":" + nextp.time.split(" ")[1] + "\n"
			         + getResources().getString(R.string.history_thisinterval)  + ":" + interval;
		} else {
			// The snippet is the device name, then "##", then the details. Stopped points also get
			// their stop interval added.
			posStr = points.get(index).deviceName
			         + "##"
			         + getResources().getString(R.string.history_use)
			         + locationType
			         + "\n";

			posStr += points.get(index).time + "\n"
			          + getResources().getString(R.string.history_speed)
			          + ":"
			          + points.get(index).speed
			          + "Km/h  "
			          + getResources().getString(R.string.history_dir)
			          + ":"
			          + getResources().getString(DirectionIconMapper.getCompassIcon(Integer.parseInt(points.get(index).course)));

			if (points.get(index).stopped) {
				int days = Integer.parseInt(points.get(index).stopMinutes) / 60 / 24;
				int hours = (Integer.parseInt(points.get(index).stopMinutes) - days * 24 * 60) / 60;
				int minutes = Integer.parseInt(points.get(index).stopMinutes) - days * 24 * 60 - hours * 60;
				posStr += "\n" +  getResources().getString(R.string.history_thisinterval) + ":" +  (days > 0 ? days + getResources().getString(R.string.str_day) : "") +
				          (hours > 0 || days > 0 ? hours + getResources().getString(R.string.str_hour) : "") + minutes + getResources().getString(R.string.history_minute);
			}
		}

		// The id and the title are the point index as a string. onMarkerClick parses the title back
		// to seek there; the moving marker's id is "marker".
		marker.setId(String.valueOf(index));
		marker.setTitle(String.valueOf(index));
		marker.setOnMarkerClickListener(this);
		marker.setSnippet(posStr);
		mapFragment.addMarker(marker);
		markers.add(marker);
	}

	/**
	 * Needs at least two points. Consecutive points with exactly equal WGS84 coordinates are
	 * dropped, and nothing is drawn unless at least two distinct points remain.
	 */
	public void drawRoute() {
		if (points.size() < 2) {
			return;
		}

		if (routeLine == null) {
			routeLine = new PolygonOverlay();

			routeLine.setStrokeColor(Color.rgb(42, 161, 248));
			routeLine.setStrokeWidth(15);
		}

		List<GeoPoint> listPoints = new ArrayList<GeoPoint>();

		for (int i = 0; i < points.size(); i++) {
			GeoPoint gp = MapFragment2.createGeoPoint(points.get(i).lat, points.get(i).lng);

			if (listPoints.size() > 0) {
				if (listPoints.get(listPoints.size() - 1).getWgs84Lat() == gp.getWgs84Lat()
				        && listPoints.get(listPoints.size() - 1).getWgs84Lon() == gp.getWgs84Lon()) {
					continue;
				}
			}

			listPoints.add(gp);
		}

		if (listPoints.size() < 2) {
			return;
		}

		routeLine.setPoints(listPoints);
		mapFragment.addPolygon(routeLine);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.startTime = getIntent().getStringExtra("start");
		this.endTime = getIntent().getStringExtra("end");

		// Both lists must exist before requestHistory runs, because requestHistory clears points.
		markers = new LinkedList<MapMarker>();
		points = new LinkedList<TrackPoint>();

		setContentView(R.layout.activity_device_history_view);

		infoText = findViewById(R.id.history_info_text);

		backButton = findViewById(R.id.imgbtn_title_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mapFragment = MapFragment2.newInstance();
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// The map fragment fills the history map container. commit is asynchronous, so the
		// fragment becomes attached later.
		fragmentTransaction.replace(R.id.historyviewmapcontainer, mapFragment);
		fragmentTransaction.commit();

		playCheckBox = findViewById(R.id.playcheckbox);
		playCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Starting playback at the end rewinds to 0. The seek bar is disabled during
				// playback so a drag cannot fight the ticks; unchecking enables it again.
				if (playCheckBox.isChecked()) {
					if (progressSeekBar.getProgress() >= progressSeekBar.getMax()) {
						progressSeekBar.setProgress(0);
					}

					progressSeekBar.setEnabled(false);
				} else {
					progressSeekBar.setEnabled(true);
				}
			}
		});

		progressSeekBar = findViewById(R.id.historyprogressbar);
		speedSeekBar = findViewById(R.id.historyspeedbar);
		// The speed range is 0 to 5, and playHandler and the tick thread branch on that value.
		speedSeekBar.setMax(5);

		progressSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This fires for changes made in code as well as by the user, and playHandler
				// depends on it to move the marker. The fraction resets to 0.
				showPoint(progress, 0);
			}
		});

		findViewById(R.id.zoom_in_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps the zoom up by 1, disables zoom-in at the maximum level, and always
				// enables zoom-out again.
				mapFragment.setZoomLevel(mapFragment.getMapStatus().getZoom() + 1);

				if (mapFragment.getMapStatus().getZoom() >= mapFragment.getMaxZoomLevel()) {
					findViewById(R.id.zoom_in_btn).setEnabled(false);
				}

				findViewById(R.id.zoom_out_btn).setEnabled(true);
			}
		});

		findViewById(R.id.zoom_out_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps the zoom down by 1, disables zoom-out at the minimum level, and always
				// enables zoom-in again.
				mapFragment.setZoomLevel(mapFragment.getMapStatus().getZoom() - 1);

				if (mapFragment.getMapStatus().getZoom() <= mapFragment.getMinZoomLevel()) {
					findViewById(R.id.zoom_out_btn).setEnabled(false);
				}

				findViewById(R.id.zoom_in_btn).setEnabled(true);
			}
		});

		((CheckBox)findViewById(R.id.maptype)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (((CheckBox)findViewById(R.id.maptype)).isChecked()) {
					// Keeps the current map type and passes 2 when checked, 1 otherwise.
					mapFragment.setMapType(mapFragment.getMapType(), 2);
				} else {
					mapFragment.setMapType(mapFragment.getMapType(), 1);
				}
			}
		});

		requestHistory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Unchecking stops the handler from advancing. The interrupt breaks the thread out of its
		// sleep and ends its loop.
		playCheckBox.setChecked(false);

		if (playThread != null) {
			playThread.interrupt();
		}

		mapFragment.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A new tick thread starts on every resume and is interrupted on the next pause. The delay
		// is 120 ms at speed 3 or below, 100 ms at 4 and 90 ms at 5.
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						long duration = 0;

						if (speedSeekBar.getProgress() <= 3) {
							duration = 120;
						} else if (speedSeekBar.getProgress() == 4) {
							duration = 100;
						} else if (speedSeekBar.getProgress() == 5) {
							duration = 90;
						}

						playHandler.sendEmptyMessage(0);
						Thread.sleep(duration);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

		playThread.start();

		mapFragment.onResume();
		super.onResume();
	}

	/**
	 * The handler is created while the activity is built, so the ticks posted by the thread run on
	 * that thread's looper, where touching views is allowed.
	 */
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (playCheckBox.isChecked()) {
					if (progressSeekBar.getProgress() < progressSeekBar.getMax()) {
						// At speed p of 3 or below, each tick adds 2^p/8 to the fraction. Speed 0
						// adds 0.125, taking 8 ticks per segment, and speed 3 adds 1, jumping a
						// point on every tick. Speeds 4 and 5 step a whole point per tick, at
						// shorter delays.
						if (speedSeekBar.getProgress() <= 3) {
							double base = Math.pow(2, 3);
							double step = Math.pow(2, speedSeekBar.getProgress());
							step = step / base;
							segmentFraction = segmentFraction + step;

							if (segmentFraction >= 1) {
								// Moving the seek bar calls showPoint(next, 0), which resets the
								// fraction to 0.
								progressSeekBar.setProgress(progressSeekBar.getProgress() + 1);
							} else {
								showPoint(currentIndex, segmentFraction);
							}
						} else {
							progressSeekBar.setProgress(progressSeekBar.getProgress() + 1);
						}

					} else {
						// Reaching the last point unchecks the box, and that enables the seek bar
						// again.
						playCheckBox.setChecked(false);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
