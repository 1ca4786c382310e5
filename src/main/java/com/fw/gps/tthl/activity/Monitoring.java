/*
 * Shows the live positions of the user's devices as map markers and refreshes them on a countdown.
 * onResume starts a thread that posts to timerHandler once a second. When timerHandler's countdown
 * reaches zero it calls requestMonitorData. A reply with request code 0 is parsed in onResponse
 * into devices, and then deviceHandler redraws each changed marker and moves the camera. viewMode
 * picks the camera behaviour: 0 fits all markers, 1 follows myLocation and 2 follows
 * selectedLocation. Picking a device, by tapping its marker or pressing the next button, saves its
 * details to AppSettings and may ask for its address, and that reply is shown in statusText.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.TrackPoint;

import com.fw.gps.tthl.R;
import com.fw.gps.util.Application;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;
import com.fw.map.MapMarker;
import com.fw.map.MapStatus2;
import com.fw.map.MapView2;
import com.fw.map.Overlay2;

import api.ApiRequest;
import api.AppSettings;
import api.DirectionIconMapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Monitoring extends Activity implements ApiRequest.ResponseCallback, MapMarker.OnMarkerClickListener {
	private MapFragment2 mapView = null;
    private TextView timerText;
    private TextView statusText;
    private LinearLayout infoPanel;
    /**
     * Set in onResume and cleared in onPause. A location update moves the camera only while this
     * is true.
     */
    private boolean resumed;
    /**
     * Keyed by device id. deviceHandler adds and updates the entries, and selectDevice and
     * fitAllMarkers read them.
     */
    private HashMap<Integer, MapMarker> markers;
    /**
     * Rebuilt in server order on every device reply. The next-device button steps through it by
     * selectedIndex.
     */
    private List<TrackPoint> devices;
    /**
     * Holds the last point drawn for each device, and deviceHandler compares the new points
     * against it to find what changed.
     */
    private HashMap<Integer, TrackPoint> devicesById;
    private int refreshInterval;
    private Thread refreshThread = null;
    /**
     * Counts down in seconds to the next poll, one tick per timerHandler message.
     */
    private int countdown;
    /**
     * True while a marker is shown as selected. clearSelectedMarker is called only when this is
     * true.
     */
    private boolean popupOpen;
    /**
     * A selectedIndex of -1 means no device has been stepped to yet, so the next press starts at
     * index 0.
     */
    private int selectedIndex,viewMode;
    private GeoPoint myLocation;
    private GeoPoint selectedLocation;
    private MapMarker selectedMarker;
    /**
     * On that first deviceHandler pass, the saved device's marker becomes selectedMarker and the
     * camera zooms to 16.
     */
    private boolean initialLoad;//是否为初始加载
    
    boolean pendingRefresh = false;//是否需要刷新

   
    /**
     * Does nothing if no marker exists for the id. The marker id is the device id as a string, set
     * in deviceHandler, so it parses back to the same key.
     */
    public void selectDevice(int id) {
        MapMarker marker = markers.get(id);
        boolean found = false;

        if (marker != null) {
            selectedMarker = marker;
            selectedLocation = marker.getPosition();
            mapView.setSelectedMarker(selectedMarker);
            popupOpen = true;
            statusText.setText("");
            infoPanel.setVisibility(View.VISIBLE);
            
            TrackPoint point = devicesById.get(Integer.parseInt(marker.getId()));
            // With no point stored for the device, the marker stays highlighted, but AppSettings
            // and the address are left unchanged.
            if (point == null) {
                return;
            }
            AppSettings.getInstance(this).setDeviceId(point.deviceId);
            AppSettings.getInstance(this).setModel(point.model);
            
            AppSettings.getInstance(this).setIcon(point.icon);
            AppSettings.getInstance(this).setModelName(point.modelName);
            AppSettings.getInstance(this).setDeviceName(point.deviceName);
            
            
            // Looks for the saved device id in the global device list to copy its sendCommand. An
            // entry that throws JSONException is skipped and the search goes on.
            for (int i=0; i<Application.getDeviceList().length(); i++) {
				try {
					JSONObject device = Application.getDeviceList().getJSONObject(i);
					
					if (AppSettings.getInstance(Monitoring.this).getDeviceId() == device.getInt("id")) {
						AppSettings.getInstance(Monitoring.this).setSendCommand(device.getString("sendCommand"));
						found = true;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
            
            // Used when no entry matches, so sendCommand is never left holding the previous
            // device's value.
            if (!found)
            	AppSettings.getInstance(Monitoring.this).setSendCommand("0-0-0-0-0");
            

            updateAddress(selectedLocation);
        }
    }
    
    /**
     * Frames all marker positions plus myLocation. With two or more points they go to
     * mapView.addPoints. With no markers but a known myLocation, the map centres on it at zoom 16.
     * A single marker with no myLocation leaves the camera as it is.
     */
    private void fitAllMarkers() {
        List<GeoPoint> points = new LinkedList<GeoPoint>();
        for (HashMap.Entry<Integer, MapMarker> entry : markers.entrySet()) {
            points.add(entry.getValue().getPosition());
        }
        if (myLocation != null) {
            points.add(myLocation);
        }

        if (points.size() > 1) {
            mapView.addPoints(points);
        }
        else if (myLocation != null) {
        	MapStatus2 mapStatus = new MapStatus2(); 
        	mapStatus.setZoom(16.0f); 
        	mapStatus.setCenter(myLocation); 
        	mapView.setMapStatus(mapStatus); 
        }
    }

    /**
     * Built in a field initializer while the activity is created, so it is bound to the main
     * thread's looper and may update views.
     */
    private android.os.Handler timerHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                countdown--;
                // For example, onResume sets countdown to 1, and its first tick brings it to 0, so
                // the first poll runs at once and the count restarts at 15.
                if (countdown <= 0) {
                	requestMonitorData();//GetMonitorByUserID
                    countdown = refreshInterval;
                }
                // The refresh_in string carries a "#n" placeholder, which is replaced by the
                // seconds left.
                timerText.setText(getResources().getString(R.string.refresh_in).replace("#n", String.valueOf(countdown)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Signalled by onResponse after devices is rebuilt, and does all the marker and camera work on
     * the main thread.
     */
    private android.os.Handler deviceHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                int i;
                for (i = 0; i < devices.size(); i++) {
                    int id = devices.get(i).deviceId;
                    
                    
                    // Only a device that is new, or whose status, course or position differs from
                    // its stored point, is redrawn. A change in speed, stop time or update time
                    // alone keeps the previous marker and snippet.
                    if (!devicesById.containsKey(id) ||     // new marker
                        devicesById.get(id).status != devices.get(i).status || // status changed
                        devicesById.get(id).course != devices.get(i).course || // course changed
                        devicesById.get(id).lat != devices.get(i).lat || // position changed
                        devicesById.get(id).lng != devices.get(i).lng) {  // position changed

                        GeoPoint p = MapFragment2.createGeoPoint(devices.get(i).lat, devices.get(i).lng);
                        MapMarker marker = markers.get(id);
                        if (marker == null) {
                            marker = new MapMarker();
                            marker.setId(String.valueOf(id));
                            marker.setOverlayType(Overlay2.TYPE_CIRCLE);
                            
                            marker.setOnMarkerClickListener(Monitoring.this);
                            marker.setTitle(devices.get(i).deviceName);
                            
                            markers.put(id, marker);
                        }
                        marker.setPosition(p);
                        // course is held as a string and parsed to an int here. The icon depends
                        // on icon type, course and status.
                        marker.setIconId(DirectionIconMapper.getTypedDirectionIcon(devices.get(i).icon,Integer.parseInt(devices.get(i).course), devices.get(i).status));
                        
                        
                        // The marker of the device saved in AppSettings moves selectedLocation,
                        // which keeps mode 2 following that device as it moves.
                        if (AppSettings.getInstance(Monitoring.this).getDeviceId() == devices.get(i).deviceId) {
                            selectedLocation = p;
                            if (initialLoad)
                                selectedMarker = marker;
                        }

                        
                        //设备状态
                        String status = "";
                        // Status codes 0 to 4 map to string resources followed by a space and the
                        // detail text. Any other code leaves the status text empty.
                        switch(devices.get(i).status){
                        case 0:
                        	status = getResources().getString(R.string.notlive)+" "+devices.get(i).statusDetail;
                        	break;
                            case 1:
                                status = getResources().getString(R.string.online)+" "+devices.get(i).statusDetail;
                                break;
                            case 2:
                                status = getResources().getString(R.string.offline)+" "+devices.get(i).statusDetail;
                                break;
                            case 3:
                                status = getResources().getString(R.string.call)+" "+devices.get(i).statusDetail;
                                break;
                            case 4:
                                status = getResources().getString(R.string.shutdown)+" "+devices.get(i).statusDetail;
                                break;
                        }
                        
                        String gpsType = "";
                        // locationType comes from the reply's isGPS field: 0 shows LBS, 1 shows
                        // the gps string and 2 shows WIFI. Any other value shows nothing.
                        switch(devices.get(i).locationType){
                        case 0:
                        	gpsType = "LBS";
                        	break;
                            case 1:
                            	gpsType = getResources().getString(R.string.gps);
                                break;
                            case 2:
                            	gpsType = "WIFI";
                                break;
                        }
                        
                        String address = getString(R.string.address_colon_empty);
                        StringBuilder snippetBuilder = new StringBuilder();
                        // The snippet has these lines: address label and status, speed and compass
                        // direction, location mode, then the stop time if stopped, then the last
                        // update time.
                        snippetBuilder.append(address)
                                .append(status)
                                .append("\n")
                                .append(getString(R.string.speed_colon))
                                .append(":")
                                .append(devices.get(i).speed)
                                .append("Km/h\t\t\t")
                                .append(getString(R.string.direction_colon))
                                .append(":")
                                .append(getString(DirectionIconMapper.getCompassIcon(Integer.parseInt(devices.get(i).course))))
                                .append("\n")
                                .append(getString(R.string.location_mode_colon))
                                .append(gpsType);
                        
                        if (devices.get(i).stopped){
                        	//停留时间
					    	int d = Integer.parseInt(devices.get(i).stopMinutes)/(60*24);
					    	// stopMinutes is split into days, hours and minutes. For example, 1565
					    	// gives d = 1 (1440), h = (1565 - 1440) / 60 = 2 and m = 1565 - 1440 -
					    	// 120 = 5.
					    	int h = (Integer.parseInt(devices.get(i).stopMinutes)-d*24*60)/60;
					    	int m = Integer.parseInt(devices.get(i).stopMinutes)-d*24*60-h*60;
                        	
                            // Days are shown only when above zero, and hours when either hours or
                            // days are above zero. Minutes are always shown, so 1565 reads as 1
                            // day, 2 hours, 5 minutes.
                            snippetBuilder
                                    .append("\n")
                                    .append(getResources().getString(R.string.hasstop)).append(":")
                                    .append((d>0)?d+getResources().getString(R.string.days):"")
                                    .append((h>0||d>0)?h+getResources().getString(R.string.hours):"")
                                    .append(m).append(getResources().getString(R.string.minutes));
                        }
                        snippetBuilder
                                .append("\n")
                                .append(getString(R.string.last_update_colon))
                                .append(devices.get(i).positionTime);
                        marker.setTitle(devices.get(i).deviceName);
                        marker.setSnippet(snippetBuilder.toString());
                        marker.setBattery(devices.get(i).priority);

                        
                        mapView.addMarker(marker);
                        // The stored point is replaced only in this branch, so the next poll is
                        // compared against the last point that was drawn.
                        devicesById.put(devices.get(i).deviceId, devices.get(i));
                    }
                }
                // Mode 2 centres on the followed device and sets zoom 16 only on the first load.
                // Mode 0 fits all markers only on the first load or when pendingRefresh is set.
                // Mode 1 is handled by the location listener.
                if (viewMode == 2) {
                	if (selectedLocation != null) {
                		MapStatus2 mapStatus = new MapStatus2();        		 
                		mapStatus.setCenter(selectedLocation); 
                	
                		if (initialLoad) {
                			mapStatus.setZoom(16.0f);
                		}
                		mapView.setMapStatus(mapStatus);
                	}
				}
                else if(viewMode == 0){
                    if (pendingRefresh || initialLoad) {
                    	pendingRefresh = false;
                    	fitAllMarkers();
                    }
                }
                initialLoad = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Works only while the info panel is shown. addressPending makes the waiting text appear once,
     * and the refresh button sets it again.
     */
    private void updateAddress(GeoPoint position) {
        if (infoPanel.getVisibility() == View.VISIBLE) {
            if(addressPending){
                statusText.setText(
                        AppSettings.getInstance(this).getUserName()+
                        ":"+getResources().getString(R.string.request_previous_location));
            }
            
            
            // Locale.toString gives a form such as "zh_CN", so only a Chinese locale with CN in it
            // asks the server for an address. Any other locale just centres the map on the point.
            if (Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("cn")) {
				
				// Request code 1 makes onResponse treat the reply as address text for statusText.
				ApiRequest request = new ApiRequest(this, 1, false, "GetAddressByLatlng");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("Lat", String.valueOf(position.getRawLat()));
				params.put("Lng", String.valueOf(position.getRawLon()));
				params.put("MapType", MapFragment2.getMapTypeName());
				params.put("Language", getResources().getConfiguration().locale.getLanguage());
				
				request.setCallback(this);
		        request.execute(params);
			} 
            else {
            	mapView.setCenter(position);
			}
            addressPending = false;
        }
    }

    private boolean firstRequest = true;
    private boolean addressPending = true;
    /**
     * firstRequest is true for the first poll and again after the refresh button, and false after
     * each request is sent.
     */
    private void requestMonitorData() {
        // Request code 0 marks device polls and code 1 marks address lookups. onResponse does not
        // check the method, so an address reply with code 0 would be parsed as a device list.
        ApiRequest request = new ApiRequest(this, 0, firstRequest, "GetMonitorByUserID");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserID", AppSettings.getInstance(this).getUserId());
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        params.put("MapType", MapFragment2.getMapTypeName());
        params.put("Language", getResources().getConfiguration().locale.getLanguage());
        request.setCallback(this);
        request.execute(params);
        
        firstRequest = false;
    }

	@Override
	public void onMarkerClick(MapMarker marker) {
		// Mode 2 makes the camera and the map-status listener follow this device.
		viewMode = 2;
        selectDevice(Integer.parseInt(marker.getId()));
        
        MapStatus2 mapStatus = new MapStatus2();       		
		mapStatus.setCenter(marker.getPosition()); 
		
		mapView.setMapStatus(mapStatus);
        
        // Setting the index past the end makes the next-device button wrap to index 0. The
        // increment gives size + 1, which is above size - 1.
        selectedIndex = devices.size();
	}
    @Override
    public void onResponse(String method, int requestCode, String response) {
        // Code 0 is a device list. Any other code is treated as address text.
        if (requestCode == 0) {
            try {
                JSONObject object = new JSONObject(response);
                // The list is cleared before parsing. A JSONException ends the loop early, leaving
                // devices holding only the points read so far, and deviceHandler is not signalled.
                devices.clear();
                JSONArray array = object.getJSONArray("devices");
                int length = array.length();
                int i;

                for (i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    TrackPoint point = new TrackPoint();
                    point.deviceId = jsonObject.getInt("id");
                    point.deviceName = jsonObject.getString("name");
                    point.model = jsonObject.getInt("model");
                    point.icon = jsonObject.getInt("icon");
                    point.modelName = jsonObject.getString("modelName");
                    point.positionTime = jsonObject.getString("positionTime"); //time
                    point.lng = Double.parseDouble(jsonObject.getString("lng")); //lon
                    point.lat = Double.parseDouble(jsonObject.getString("lat")); //lat
                    point.course = jsonObject.getString("course");
                    point.speed = Double.parseDouble(jsonObject.getString("speed"));
                    point.locationType = jsonObject.getInt("isGPS");
                    point.stopped = (jsonObject.getInt("isStop")==1);
                    point.stopMinutes = jsonObject.getString("stm");
                    point.statusDetail = "";
                    
                    // status may come as "<code>-<detail>"
                    if (jsonObject.getString("status").indexOf("-")>=0) {
                    	// For example, "1-5" gives status 1 and statusDetail "5". Only the first
                    	// two parts of the split are used.
                    	String[] statusArray = jsonObject.getString("status").split("-");
                    	
                    	point.status = Integer.parseInt(statusArray[0]);
                    	if (statusArray.length>1) {
                    		point.statusDetail = statusArray[1];
						}
					}
                    else {
                    	point.status = jsonObject.getInt("status");
					}
                    
                    devices.add(point);
                }

                // The marker work is passed to the main-thread handler instead of being done in
                // this callback.
                deviceHandler.sendEmptyMessage(0);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else {
                // A non-empty reply is shown after the user name. An empty reply hides the status
                // line.
                if (response.length() > 0) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(AppSettings.getInstance(this).getUserName()+":"+response);
                }
                else {
                    statusText.setVisibility(View.GONE);
                }
        }

    }



    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// Polls every 15 seconds. The countdown starts at the same value.
		refreshInterval = 15;
        countdown = 15;
        
        initialLoad = true;
        popupOpen = false;
        selectedIndex = -1;
        devices = new LinkedList<TrackPoint>();
        devicesById = new HashMap<Integer, TrackPoint>();
        markers = new HashMap<Integer, MapMarker>();
        viewMode = 0;

        setContentView(R.layout.monitoringb);
        
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forcing the countdown to 1 and sending one tick makes the poll run at once. The
                // reset flags make it a first request again and bring back the address prompt.
                firstRequest = true;
                addressPending = true;
                countdown = 1;
                timerHandler.sendEmptyMessage(0);
            }
        });

        timerText = findViewById(R.id.countdown);

        infoPanel = findViewById(R.id.info_panel);
        infoPanel.setVisibility(View.GONE);
        
        statusText = findViewById(R.id.subtitle);
        statusText.setText("");
        
        // The map fragment is put into the container through a fragment transaction. The listeners
        // below are set on it right after commit.
        mapView = MapFragment2.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container,mapView);
        transaction.commit();
        
        mapView.setMyLocationEnabled(true);
        
        mapView.setOnFMapStatusChangedListener(new MapView2.OnMapStatusChangedListener() {
			@Override
			public void onMapStatusChanged(MapStatus2 status) {
				// keep the map centred on the followed location
				GeoPoint p = null;
				// Only modes 1 and 2 have a point to follow. Mode 0 leaves the map free.
				if (viewMode == 1) {
					p = myLocation;
				}
				else if(viewMode == 2){
					p = selectedLocation;
				}
				if (p != null) {
                	// If the centre moves more than 0.00001 degrees in WGS84 latitude or longitude
                	// from the followed point, for example after a pan, the map is pulled back to
                	// that point.
                	if (Math.abs(p.getWgs84Lat()-status.getCenter().getWgs84Lat())>0.00001 || Math.abs(p.getWgs84Lon()-status.getCenter().getWgs84Lon())>0.00001) {
                		
                		MapStatus2 mapStatus = new MapStatus2(); 
                		mapStatus.setCenter(p);  
                		mapView.setMapStatus(mapStatus); 
                			
					}
                }
			}
		});
        
        mapView.setOnFMyLocationListener(new MapView2.OnMyLocationListener() {
			@Override
			public void onMyLocationChanged(GeoPoint location) {

				// A null fix, or one within 0.00000001 degrees of (0, 0) on both axes, is ignored,
				// so myLocation is never set to a zero position.
				if (location != null && (location.getWgs84Lat() != 0.0 || location.getWgs84Lon() != 0.0)) {
					if (location.getWgs84Lat() < 0.00000001 && location.getWgs84Lon() < 0.00000001 && location.getWgs84Lat() > -0.00000001 && location.getWgs84Lon() > -0.00000001) {
						return;
					}
					
					myLocation = location;
					
					// The camera follows the new fix only while resumed and in mode 1. Otherwise
					// the fix is only stored for fitAllMarkers and the GPS button.
					if (resumed) {
						if (viewMode == 1) {
							MapStatus2 mapStatus = new MapStatus2(); 
							mapStatus.setCenter(myLocation); 
							
							mapView.setMapStatus(mapStatus); 
						}
					}
				}
			}
		});
        
        mapView.setOnPopClickListener(new MapView2.OnPopClickListener() {
			@Override
			public void onPopClick(MapMarker marker) {
				// Closing the popup clears the selection, returns to fit-all mode 0 and hides the
				// info panel. The next-device button then starts again at index 0.
				selectedIndex = -1;
                if (popupOpen) {
                    mapView.clearSelectedMarker();
                }
                popupOpen = false;
                viewMode = 0;
                infoPanel.setVisibility(View.GONE);
			}
		});
        
        findViewById(R.id.zoomInButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Each press moves one zoom level, disables this button at the map's limit and
				// enables the opposite button again.
				mapView.setZoomLevel(mapView.getMapStatus().getZoom()+1);
				if (mapView.getMapStatus().getZoom() >= mapView.getMaxZoomLevel()) {
					findViewById(R.id.zoomInButton).setEnabled(false);
				}
				
				findViewById(R.id.zoomOutButton).setEnabled(true);
			}
		});
        
        findViewById(R.id.zoomOutButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapView.setZoomLevel(mapView.getMapStatus().getZoom()-1);
				if (mapView.getMapStatus().getZoom() <= mapView.getMinZoomLevel()) {
					findViewById(R.id.zoomOutButton).setEnabled(false);
				}
				
				findViewById(R.id.zoomInButton).setEnabled(true);
			}
		});
        
        findViewById(R.id.nextDeviceButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index wraps, so -1 becomes 0 and stepping past the last device returns to 0.
				// The chosen device is then followed in mode 2 at zoom 16.
				if (devices.size() > 0) {
	                selectedIndex++;
	                if (selectedIndex < 0)
	                    selectedIndex = 0;
	                else if (selectedIndex > devices.size() - 1)
	                    selectedIndex = 0;
	                viewMode = 2;

	                selectDevice(devices.get(selectedIndex).deviceId);
	                if (selectedLocation != null) {
	                	
	                	MapStatus2 mapStatus = new MapStatus2(); 
	        			mapStatus.setCenter(selectedLocation); 
	        			mapStatus.setZoom(16.0f);
	        			mapView.setMapStatus(mapStatus); 
					}
	            }
			}
		});
        
        findViewById(R.id.zoomGpsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Centres on the user's position at zoom 16 and drops the selection. viewMode is
				// not changed.
				if (myLocation != null) {
					
					MapStatus2 mapStatus = new MapStatus2(); 
        			mapStatus.setCenter(myLocation);
        			mapStatus.setZoom(16.0f);
        			mapView.setMapStatus(mapStatus); 
				}
				if (popupOpen) {
                    mapView.clearSelectedMarker();
                }
                popupOpen = false;
                selectedIndex = -1;
			}
		});
        ((CheckBox)findViewById(R.id.fullscreenBtn)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the current map type and passes 2 when checked and 1 when not.
				if (((CheckBox)findViewById(R.id.fullscreenBtn)).isChecked()) {
					mapView.setMapType(mapView.getMapType(),2);
				}
				else{
					mapView.setMapType(mapView.getMapType(),1);
				}
			}
		});
        
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Interrupting the refresh thread breaks its sleep, and the InterruptedException ends its
        // loop, so the ticks stop while paused.
        resumed = false;
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;
        // With countdown at 1, the tick sent next polls at once on every resume.
        countdown = 1;
 
        timerHandler.sendEmptyMessage(0);
        
        // ticks the countdown once per second
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        timerHandler.sendEmptyMessage(0);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        refreshThread.start();
        
        mapView.onResume();
        super.onResume();
    }
}
