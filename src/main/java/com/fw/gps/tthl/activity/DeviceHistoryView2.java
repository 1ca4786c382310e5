/*
 * Replays one device's track history on a map. onCreate wires the map fragment and the controls,
 * then requestHistory posts a "GetDevicesHistory" request with this activity as callback.
 * onResponse turns the JSON into the shared points list, and drawRoute puts one marker per point
 * plus a route line. showPoint then displays any index: it fills the info text and either animates
 * a CircleOverlay from that point to the next or pins lastMarker on the final point. Playback
 * advances in onRadiusChanged, while the seek bar's progress always holds the index being shown.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiRequest;
import api.AppSettings;
import api.DirectionIconMapper;

import model.TrackPoint;

import com.fw.gps.tthl.R;
import com.fw.map.CircleOverlay;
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

/** 轨迹回放 */
public class DeviceHistoryView2 extends Activity implements ApiRequest.ResponseCallback, MapMarker.OnMarkerClickListener, CircleOverlay.OnRadiusChangeListener{
    
    /** 地图控件 */
    private MapFragment2 mapFragment = null;
    /** 回放控件 */
    private CheckBox playCheck;
    /** 播放控制条 */
    private SeekBar playSeekBar;
    /** 播放速度控制 */
    private SeekBar speedSeekBar;
    /** 移动动画 */
    private CircleOverlay trackAnimation;
    /** 最后一个轨迹点的标记 */
    private MapMarker lastMarker;
    /**线路 */
    PolygonOverlay routeLine;

    
    /** 用于控制加载轨迹时是否缩放地图 */
    boolean zoomOnLoad = true;
    /** 开始时间 */
    private String startTime;
    /** 结束时间 */
    private String endTime;
    /** 轨迹数据 */
    private List<TrackPoint> points;
    /** 标记点列表 */
    private List<MapMarker> markers;
    
    private ImageButton backButton;
    
    private Thread thread = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Both extras go unchanged into the StartTime and EndTime request parameters in
        // requestHistory.
        startTime = getIntent().getStringExtra("start");
        endTime = getIntent().getStringExtra("end");
        
        // Both lists must exist before requestHistory runs, because onResponse, drawRoute and
        // addMarker all read and append to them.
        markers = new LinkedList<MapMarker>();
        points = new LinkedList<TrackPoint>();
       
        this.setContentView(R.layout.device_history_view2);
        
        infoText = findViewById(R.id.infoText);
        
        backButton = findViewById(R.id.backButton);
        
        backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DeviceHistoryView2.this.finish();
			}
        });
        
        mapFragment = MapFragment2.newInstance();
        // The map fragment replaces whatever is in R.id.content; FragmentTransaction.commit
        // schedules the change rather than running it at once.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, mapFragment);
        transaction.commit();

        mapFragment.setMapType(3, 1);
        playCheck = findViewById(R.id.playCheck);
        // playSeekBar is assigned only below this line, which works because the listener runs on
        // later check changes and not during setup.
        playCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(playCheck.isChecked()){
                    // Pressing play while the bar sits at its maximum rewinds to index 0, so a
                    // finished replay starts again from the first point instead of stopping at
                    // once.
                    if(playSeekBar.getProgress() >= playSeekBar.getMax()){
                        playSeekBar.setProgress(0);
                        showPoint(0);
                    }
                    // The bar is locked during play because onRadiusChanged moves it step by step;
                    // unchecking play unlocks it again.
                    playSeekBar.setEnabled(false);
                    if(trackAnimation != null){
                        trackAnimation.notifyRemoved();
                    }
                }else{
                    playSeekBar.setEnabled(true);
                    if(trackAnimation != null){
                        trackAnimation.notifyChanged();
                    }
                }
            }
        });
        playSeekBar = findViewById(R.id.playSeekBar);
        speedSeekBar = findViewById(R.id.speedSeekBar);
        
        // The speed bar runs from 0 to 4, and showPoint uses 5 minus it as the overlay duration:
        // progress 0 gives 5 and progress 4 gives 1.
        speedSeekBar.setMax(4);
        // Only the release of a drag moves playback, and onProgressChanged is empty. That way the
        // setProgress calls in onRadiusChanged do not run showPoint a second time.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
               
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showPoint(playSeekBar.getProgress());
            }
            
        });
        
        findViewById(R.id.mapZoomInButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Zoom goes up one level; the button disables itself once the map reports the
                // maximum level, and zoom-out is re-enabled.
                mapFragment.setZoomLevel(mapFragment.getMapStatus().getZoom() + 1);
                if(mapFragment.getMapStatus().getZoom() >= mapFragment.getMaxZoomLevel()){
                    findViewById(R.id.mapZoomInButton).setEnabled(false);
                }
                findViewById(R.id.mapZoomOutButton).setEnabled(true);
            }
        });
        findViewById(R.id.mapZoomOutButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same as zoom-in, mirrored: the button disables itself at the minimum level and
                // re-enables zoom-in.
                mapFragment.setZoomLevel(mapFragment.getMapStatus().getZoom() - 1);
                if(mapFragment.getMapStatus().getZoom() <= mapFragment.getMinZoomLevel()){
                    findViewById(R.id.mapZoomOutButton).setEnabled(false);
                }
                findViewById(R.id.mapZoomInButton).setEnabled(true);
            }
        });
        ((CheckBox) findViewById(R.id.bmp2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the second setMapType argument toggles, 2 when checked and 1 when not,
                // while the current first argument is kept.
                if(((CheckBox) findViewById(R.id.bmp2)).isChecked()){
                    mapFragment.setMapType(mapFragment.getMapType(), 2);
                }else{
                    mapFragment.setMapType(mapFragment.getMapType(), 1);
                }
            }
        });
        
        // The request starts last, so the seek bars and infoText that the response handler uses
        // are already bound.
        requestHistory();
    }
    
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unchecking play fires the play listener's else branch, which re-enables the seek bar. It
        // also stops advancing, since onRadiusChanged acts only while play is checked.
        playCheck.setChecked(false);
        mapFragment.onPause();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        mapFragment.onResume();
        super.onResume();
    }
    
    /** 请求轨迹历史数据 */
    private void requestHistory(){
        points.clear();
        // onResponse ignores the method and request code, so this one request is the only source
        // of points.
        ApiRequest request = new ApiRequest(this, 0, true, "GetDevicesHistory");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        // ShowLBS is sent as 1 or 0 from the "showlbs" extra, which defaults to false (0).
        params.put("ShowLBS", getIntent().getBooleanExtra("showlbs", false) ? 1 : 0);
        params.put("MapType", MapFragment2.getMapTypeName());
        params.put("SelectCount", 10000);
        request.setCallback(this);
        request.execute(params);
    }
    
    @Override
    public void onResponse(String method, int requestCode, String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Clearing again here means a repeated response replaces the list rather than
            // appending to it.
            points.clear();
            // Any state other than 0 leaves the list empty, which leads to the not-found toast and
            // finish() below.
            if(json.getInt("state") == 0){
                JSONArray array = json.getJSONArray("devices");
                int count = array.length();
                for(int i = 0; i < count; i++){
                    JSONObject data = array.getJSONObject(i);
                    TrackPoint point = new TrackPoint();
                    point.deviceId = AppSettings.getInstance(this).getDeviceId();
                    point.deviceName = AppSettings.getInstance(this).getDeviceName();
                    point.time = data.getString("pt");
                    point.lng = Double.parseDouble(data.getString("lng"));
                    point.lat = Double.parseDouble(data.getString("lat"));
                    // 与上一个点距离过近的点忽略
                    if(points.size() > 0 && GeoUtils.getDistance(points.get(points.size() - 1).lat, points.get(points.size() - 1).lng, point.lat, point.lng) < 5){
                        continue;
                    }
                    // Skipped points never reach this line, so their course, speed and stop fields
                    // are not read.
                    point.course = data.getString("c");
                    point.speed = Double.parseDouble(data.getString("s"));
                    point.stopped = data.getInt("stop") == 1;
                    point.locationType = data.getInt("g");
                    point.stopMinutes = data.getString("stm");
                    // iconState is 2 for stopped points and 1 otherwise. showPoint passes it to
                    // the icon lookup for the final marker.
                    if(point.stopped){
                        point.iconState = 2;
                    }else{
                        point.iconState = 1;
                    }
                    points.add(point);
                }
            }
            if(points.size() == 0){
                Toast.makeText(this, R.string.msg_not_found_history, Toast.LENGTH_LONG).show();
                this.finish();
            }else{
                drawRoute();
                // With max = size - 1 the progress value is a list index: 3 points give a range of
                // 0 to 2. drawRoute has already called showPoint(0), and it runs once more here
                // after the bar is reset.
                playSeekBar.setMax(points.size() - 1);
                playSeekBar.setProgress(0);
                showPoint(0);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.request_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    }
    
    @Override
    public void onRadiusChanged(CircleOverlay overlay, double radius) {
        // Playback advances here. While play is checked, every time an overlay reports radius 0,
        // the next point is shown and the seek bar follows it. On reaching the last index, which
        // has no overlay to report, play is unchecked, and that runs the play listener's stop branch.
        if(radius == 0 && playCheck.isChecked()){
            if(playSeekBar.getProgress() < playSeekBar.getMax()){
                // showPoint runs before the bar moves, so its own play check still compares the
                // old progress with the maximum.
                showPoint(playSeekBar.getProgress() + 1);
                playSeekBar.setProgress(playSeekBar.getProgress() + 1);
            }
            if(playSeekBar.getProgress() >= playSeekBar.getMax()){
                playCheck.setChecked(false);
            }
        }
    }

    /**
     * Flips on every marker click. Starting from true, the first click clears the selected marker
     * and the second only flips back, so the selection is cleared on every other click.
     */
    private boolean markerToggle = true;

    /**
     * 计算2个时间差，返回的是毫秒ms，解析失败返回0
     */
    public static long timeDifference(String endDate, String nowDate) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1;
		try {
			d1 = df.parse(endDate);
			Date d2 = df.parse(nowDate);

			// 毫秒ms
			long diff = d1.getTime() - d2.getTime();

			return diff ;
		} catch (ParseException e) {
			e.printStackTrace();

		}
		return 0;
	}	
    
    @Override
    public void onMarkerClick(MapMarker marker) {
    	 
    	// Only the true-to-false transition calls clearSelectedMarker; the other transition just
    	// restores the flag.
    	if ( markerToggle == false) {
    		markerToggle = true ;
    		
    		
    	} else {
    		markerToggle = false ;
    		mapFragment.clearSelectedMarker() ;
    	}
    }
    
    
    /** 添加标记 */
    public void addMarker(int number, GeoPoint geoPoint){
        MapMarker marker = new MapMarker();
        marker.setPosition(geoPoint);
        
        if(number == 0){
            marker.setIconId(R.drawable.icon_gcoding);
            marker.setOverlayType(Overlay2.TYPE_INFO_WINDOW);
        }else if(number == points.size() - 1){
            marker.setIconId(R.drawable.baidu_icon_marka);
            marker.setOverlayType(Overlay2.TYPE_INFO_WINDOW);
        }else if(points.get(number).pointType == 3){

			marker.setIconId(R.drawable.stop_mark);
			marker.setOverlayType(Overlay2.TYPE_INFO_WINDOW);
        }else{
			// Only GPS points (locationType 1) get the heading applied to the icon, through
			// setDirection.
			if(points.get(number).locationType == 1){
				marker.setDirection(points.get(number).direction);
				marker.setIconId(R.drawable.location_gps_2);
			}else{
				marker.setIconId(R.drawable.location_lbs_2);
			}
			marker.setOverlayType(Overlay2.TYPE_MARKER);
		}
        String locationType = "";
		// Codes 0, 1 and 2 map to LBS, the localized GPS label and WIFI; any other code leaves the
		// label empty.
		switch (points.get(number).locationType) {
		case 0:
			locationType = "LBS";
			break;
		case 1:
			locationType = getResources().getString(R.string.lbl_locationtype_gps);
			break;
		case 2:
			locationType = "WIFI";
			break;
		default:
			break;
		}
		String infoText = "";
		if(points.get(number).pointType == 3){
			TrackPoint point = points.get(number);
			// A pointType 3 point's stop length is the next point's time minus its own, so this
			// branch reads index number + 1.
			long t = timeDifference(points.get(number + 1).time, point.time);
			// Milliseconds are split into days, hours and minutes. For example, 5,400,000 ms is 90
			// minutes: 0 days, 1 hour and 30 minutes, shown as the hour and minute parts only.
			// Days appear only when above 0, hours when hours or days are above 0, and minutes
			// always.
			long min = t / 60000;
			long day = min / 1440;
			long hour = (min - (day * 24 * 60)) / 60;
			long minute = min - (day * 24 * 60) - (hour * 60);
			
			String stopTime = (day > 0 ? (day + getResources().getString(R.string.lbl_day)) : "") 
					  + ((hour > 0 || day > 0) ? ((hour) + getResources().getString(R.string.lbl_hour)) : "")
					  + (minute) + getResources().getString(R.string.lbl_minute);
			
			// split(" ")[1] keeps the part after the first space, which is the HH:mm:ss portion of
			// the timestamp. The text before "##" is the device name.
			infoText = points.get(number).deviceName + "##" + getResources().getString(R.string.lbl_loctype) + locationType + "\n" 
			+ getResources().getString(R.string.lbl_loc_stop_time) + ":" + point.time.split(" ")[1] + "\n"
			+ getResources().getString(R.string.lbl_loc_start_time) + ":" + points.get(number + 1).time.split(" ")[1] + "\n"
			+ getResources().getString(R.string.column_stoptime) + ":" + stopTime;
		}else{
		    infoText = points.get(number).deviceName + "##" + getResources().getString(R.string.lbl_loctype) + locationType + "\n" 
	                 + points.get(number).time
	                 + "\n" + getResources().getString(R.string.column_speed) + ":" 
	                 + points.get(number).speed + "Km/h  " 
	                 + getResources().getString(R.string.column_direction) + ":" + getString(DirectionIconMapper.getCompassIcon(Integer.parseInt(points.get(number).course)));
	        if(points.get(number).stopped){
	            // stopMinutes is the "stm" string read as whole minutes. For example, 1500 gives 1
	            // day, (1500 - 1440) / 60 = 1 hour and 0 minutes.
	            int day = Integer.parseInt(points.get(number).stopMinutes)/1440;
	            int hour = (Integer.parseInt(points.get(number).stopMinutes) - ( day * 24 * 60))/60;
	            int minute  = Integer.parseInt(points.get(number).stopMinutes) - ( day * 24 * 60 ) - (hour * 60);
	            infoText +=  "\n" + getResources().getString(R.string.column_stoptime) + ":" + (day > 0 ? (day + getResources().getString(R.string.lbl_day)) : "") 
	                    + ((hour > 0 || day > 0) ? ((hour) + getResources().getString(R.string.lbl_hour)) : "") +(minute) + getResources().getString(R.string.lbl_minute);
	        }
		}
       
        
        
        // Title and id are the point's index as a string, which ties each marker back to its
        // position in points.
        marker.setTitle(String.valueOf(number));
        marker.setId(String.valueOf(number));
		marker.setOnMarkerClickListener(this);
        marker.setSnippet(infoText);
        mapFragment.addMarker(marker);
         markers.add(marker);
    }
    
    public void drawRoute() {
    	if (points.size()<1) {
    		return ;
    	}
		List<GeoPoint> plist = new ArrayList<GeoPoint>();

		for (int i = 0; i < points.size(); i++) {
			// direction has to be filled in before addMarker runs on the same index, because
			// addMarker reads it for GPS points.
			points.get(i).direction = Integer.parseInt(points.get(i).course) ;
			GeoPoint geoPoint = MapFragment2.createGeoPoint(points.get(i).lat, points.get(i).lng);
			plist.add(geoPoint);
			addMarker(i, geoPoint);
		}
		// The line is drawn only for more than 2 points, so a two-point track gets markers but no
		// line. The same PolygonOverlay is reused by later calls.
		if (plist.size() > 2) {
			if (routeLine == null) {
				routeLine = new PolygonOverlay();
				routeLine.setStrokeColor(Color.rgb(42, 161, 248));
				routeLine.setStrokeWidth(15);
			}
			routeLine.setPoints(plist);
			mapFragment.addPolygon(routeLine);
		}
		// The map centres on the first point and is set to zoom 14 only while zoomOnLoad is true.
		MapStatus2 mapStatus = new MapStatus2();
		mapStatus.setCenter(plist.get(0));
		if (zoomOnLoad) {
			mapStatus.setZoom(14);
		}
		mapFragment.setMapStatus(mapStatus);
		
		showPoint(0);

    }
    
    private TextView infoText;
    public void showPoint(int progress){
        // An out-of-range index, or an empty list, changes nothing at all, neither the text nor
        // the map.
        if(points.size() > 0 && progress >= 0 && progress < points.size()){
          
        	String locationType = "";
        	switch (points.get(progress).locationType) {
        	case 0:
        		locationType = "LBS";
        		break;
        	case 1:
        		locationType = getResources().getString(R.string.lbl_locationtype_gps);
        		break;
        	case 2:
        		locationType = "WIFI";
        		break;
        	default:
        		break;
        	}
        	String text = "";
        	// Stop points show the stop and start clock times with the stop length. Other points
        	// show the full time with either the stop length or the speed and compass direction.
        	if(points.get(progress).pointType == 3){
    			TrackPoint point = points.get(progress);
    			long t = timeDifference(points.get(progress + 1).time, point.time);
    			long min = t / 60000;
    			long day = min / 1440;
    			long hour = (min - (day * 24 * 60)) / 60;
    			long minute = min - (day * 24 * 60) - (hour * 60);
    			
    			String stopTime = (day > 0 ? (day + getResources().getString(R.string.lbl_day)) : "") 
    					  + ((hour > 0 || day > 0) ? ((hour) + getResources().getString(R.string.lbl_hour)) : "")
    					  + (minute) + getResources().getString(R.string.lbl_minute);
    			
        		text = getResources().getString(R.string.lbl_loc_stop_time) + ":" + point.time.split(" ")[1] + " " 
        				+ getResources().getString(R.string.lbl_loc_start_time) + ":" + points.get(progress + 1).time.split(" ")[1] + "\n"
            			+ getResources().getString(R.string.column_stoptime) + ":" + stopTime + " " + getResources().getString(R.string.lbl_loctype) + locationType;
        	}else{
        		text = getResources().getString(R.string.lbl_time) +  points.get(progress).time
                + "\n" + getResources().getString(R.string.lbl_loctype)+ locationType + " ";
            	if(points.get(progress).stopped){
            		int day = Integer.parseInt(points.get(progress).stopMinutes)/1440;
            		int hour = (Integer.parseInt(points.get(progress).stopMinutes) - ( day * 24 * 60))/60;
            		int minute  = Integer.parseInt(points.get(progress).stopMinutes) - ( day * 24 * 60 ) - (hour * 60);
            		text +=  getResources().getString(R.string.column_stoptime) + ":" + (day > 0 ? (day + getResources().getString(R.string.lbl_day)) : "") 
            				+ ((hour > 0 || day > 0) ? ((hour) + getResources().getString(R.string.lbl_hour)) : "") +(minute) + getResources().getString(R.string.lbl_minute);
            	}else{
            		text += getResources().getString(R.string.column_speed) + ":" 
                    + points.get(progress).speed
                    + "Km/h  " + getResources().getString(R.string.column_direction)
                    + ":" + getString(DirectionIconMapper.getCompassIcon(Integer.parseInt(points.get(progress).course)));
            	}
        	}
            
        
            infoText.setText(text);
            
            List<GeoPoint> plist = new ArrayList<GeoPoint>();
            GeoPoint point = MapFragment2.createGeoPoint(points.get(progress).lat, points.get(progress).lng);
            plist.add(point);
            
            // For every index but the last, the overlay's outline runs from this point to the next
            // one. The new overlay is added before the old one is removed, and any final-point
            // marker is taken off.
            if(progress < points.size() - 1){
                plist.add(MapFragment2.createGeoPoint(points.get(progress + 1).lat, points.get(progress + 1).lng));
                CircleOverlay overlay = new CircleOverlay();
                overlay.setOnRadiusChangeListener(this);
                overlay.setIconId(DirectionIconMapper.getTypedDirectionIcon(AppSettings.getInstance(this).getIconType(), 0, 1));
                overlay.setOutline(plist);
                // The duration comes from the speed bar: progress 0 gives 5 and progress 4 gives
                // 1.
                overlay.setDuration(5 - speedSeekBar.getProgress());
                mapFragment.addCircle(overlay);
                if(trackAnimation != null){
                    mapFragment.removeCircle(trackAnimation);
                }
                trackAnimation = overlay;
                
                if(lastMarker != null){
                    mapFragment.removeMarker(lastMarker);
                    lastMarker = null;
                }
            }else{
                // On the last index lastMarker is created once and then reused. Its icon follows
                // the point's iconState and direction, and the moving overlay is removed and
                // dropped.
                if(lastMarker == null){
                    lastMarker = new MapMarker();
                    lastMarker.setTitle("marker");
                    lastMarker.setId(String.valueOf(progress));
                    lastMarker.setOverlayType(Overlay2.TYPE_MARKER);
                    lastMarker.setOnMarkerClickListener(this);
                }
                lastMarker.setPosition(point);
                lastMarker.setIconId(DirectionIconMapper.getTypedDirectionIcon(AppSettings.getInstance(this).getIconType(), 0, points.get(progress).iconState));
                lastMarker.setDirection(points.get(progress).direction);
                mapFragment.addMarker(lastMarker);
               
                if(trackAnimation != null){
                    mapFragment.removeCircle(trackAnimation);
                    trackAnimation = null;
                }
            }
            
            // While playing, notifyRemoved is called on the overlay just created, except when the
            // bar already shows the last index.
            if(playCheck.isChecked()){
                if(playSeekBar.getProgress() < playSeekBar.getMax()){
                    if(trackAnimation != null){
                        trackAnimation.notifyRemoved();
                    }
                }
            }
            
            
            // 当前点靠近可视区域边缘时，将地图中心移到当前点
            if(mapFragment.getMapStatus().getZoom() > 5){
                // latRate and lngRate give the point's position as a fraction of the visible span.
                // For example, 0.1 means near the south or west edge, which triggers re-centring,
                // while 0.5 is mid-screen and leaves the map alone. The check runs only above zoom
                // level 5.
                GeoPoint sw = mapFragment.getMapStatus().getSouthWest();
                GeoPoint ne = mapFragment.getMapStatus().getNorthEast();
                double latRate = (point.getWgs84Lat() - sw.getWgs84Lat()) / (ne.getWgs84Lat() - sw.getWgs84Lat());
                double lngRate = (point.getWgs84Lon() - sw.getWgs84Lon()) / (ne.getWgs84Lon() - sw.getWgs84Lon());
                if(latRate < 0.2 || latRate > 0.8 || lngRate < 0.2 || lngRate > 0.8){
                    
                    MapStatus2 mapStatus = new MapStatus2();
                    mapStatus.setCenter(point);
                    mapFragment.setMapStatus(mapStatus);
                }
            }
        }
    }
}
