/*
 * Hosts one of three map engines (a Baidu fragment, a Google view or an Amap view) inside
 * R.id.map_content_fm and forwards the MapView2 calls to the active one, held in mapView. It keeps
 * its own copy of the state that must survive an engine swap: overlays keyed by id, the selected
 * marker, the map status, and the location and compass flags. When the new engine reports that it
 * has loaded, this state is replayed onto it. Engine callbacks are relayed to listeners set on
 * this fragment. onActivityCreated makes the first setMapType call, so earlier calls only record
 * state.
 */
package com.fw.map;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fw.gps.util.Application;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 地图整合
 */
public class MapFragment2 extends BaseMapFragment implements MapView2 {

    /**
     * Process-wide cache of the saved map type, shared by the static helpers. A value of 0 means
     * not loaded yet, so those helpers read preferences on first use. saveMapConfig overwrites it.
     */
    private static int savedMapType = 0;
    /**
     * Last known center and zoom. setMapStatus and every engine status callback update it, and it
     * is pushed to each new engine, so switching engines keeps the current view.
     */
    private MapStatus2 mapStatus;
    private BaiduMapFragment baiduFragment;
    private GGMapView googleFragment;
    private AmapMapView amapFragment;
    private MapMarker selectedMarker;
    /**
     * The active engine, or null before the first setMapType. Each forwarding method checks it for
     * null and then does nothing, or returns null or -1.
     */
    private MapView2 mapView;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapStatusChangedListener mapStatusListener;
    private OnMyLocationListener myLocationListener;
    private OnPopClickListener popClickListener;
    private OnGeocodeListener geocodeListener;
    private SharedPreferences prefs;
    private boolean compassEnabled ;
    private boolean myLocationEnabled;
    private LocationProviderReceiver locationReceiver;
    /**
     * Makes mapLoadedListener fire on the first engine load only, not on the loads that follow
     * later type switches.
     */
    private boolean firstLoad	=	true;
    private String	providerAction	=	"android.location.PROVIDERS_CHANGED";
    /**
     * Keyed by Overlay2.getId, so adding an overlay whose id is already present replaces the
     * earlier entry.
     */
    private	ConcurrentMap<String,	Overlay2>	overlays;
    private Context context;
    private int mapType;
    private int tileType;

    public	MapFragment2()	{
        // Application.getInstance() must already return a context, because construction reads preferences
        // from it.
        this.context	=	Application.getInstance();
        this.overlays	=	new	ConcurrentHashMap<String,	Overlay2>();
        this.prefs	=	context.getSharedPreferences("config",	Context.MODE_PRIVATE);
        mapStatus	=	new	MapStatus2();
        // Default view before any engine loads: zoom 2.8, centred on a point given as WGS84
        // (geoType 1).
        mapStatus.setZoom(2.8f);
        mapStatus.setCenter(new GeoPoint(1, 27.4545, 104.011));
        // Both values default to 1 when nothing has been saved. saveMapConfig writes these same
        // keys.
        mapType	=	this.prefs.getInt("FMapView.MapType",	1);
        tileType	=	this.prefs.getInt("FMapView.TileType",	1);
    }
    private	boolean	isLocationEnabled(boolean	prompt)	{
        // Returns true when the GPS provider or the network provider is on. Only when both are off
        // does it return false, and then it shows a long toast if prompt is set.
        LocationManager	lm	=	(LocationManager)	this.context.getSystemService(Context.LOCATION_SERVICE);
        boolean	gps	=	lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean	wifi	=	lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if	(!gps	&&	!wifi)	{
            if	(prompt)	{
                Toast.makeText(this.context,	R.string.gcm_apk_not_available,	Toast.LENGTH_LONG).show();
            }
            return	false;
        }
        return	true;
    }


    /**
     * Creates the engine for type, wires its callbacks to this fragment's state and listeners,
     * adds it to the caller's transaction and makes it mapView. Type 1 builds the Baidu fragment,
     * 2 the Google view, and 3 to 5 share the Amap view. Any other type adds nothing and leaves
     * mapView unchanged. The caller commits the transaction.
     */
    private	void	addMapFragment(final	int	type,	final FragmentTransaction transaction)	{
        switch	(type)	{
            case	1	:	//	百度
                baiduFragment	=	BaiduMapFragment.newInstance();
                baiduFragment.clearOverlays();
                baiduFragment.setOnFMapStatusChangedListener(new	OnMapStatusChangedListener()	{
                    @Override
                    public	void	onMapStatusChanged(MapStatus2 status)	{
                        // Caching every status the engine reports means a later engine swap starts
                        // from the current view rather than the initial one.
                        mapStatus	=	status;
                        if	(mapStatusListener	!=	null)	{
                            mapStatusListener.onMapStatusChanged(status);
                        }
                    }
                }
                );
                baiduFragment.setOnFMapLoadedListener(new	OnMapLoadedListener()	{
                    @Override
                    public	void	onMapLoaded()	{
                        if	(mapStatus	!=	null)	{
                            baiduFragment.setMapStatus(mapStatus);
                        }

                        // type is the value captured by addMapFragment, but tileType is read from
                        // the field at load time, so a tile type stored in between takes effect.
                        baiduFragment.setMapType(type,	tileType);

                        // With no provider on, the location and orientation settings are left
                        // untouched here. LocationProviderReceiver reapplies myLocationEnabled
                        // when providers change.
                        if	(isLocationEnabled(false))	{
                            baiduFragment.setMyLocationEnabled(myLocationEnabled);
                            baiduFragment.setOrientationEnabled(compassEnabled);
                        }

                        // Each engine was cleared when it was created above, so the stored
                        // overlays and selection must be added again.
                        syncOverlays();
                        if	(firstLoad)	{
                            firstLoad	=	false;
                            if	(mapLoadedListener	!=	null)	{
                                mapLoadedListener.onMapLoaded();
                            }
                        }
                    }
                });
                baiduFragment.setOnFMyLocationListener(new	OnMyLocationListener()	{
                    @Override
                    public	void	onMyLocationChanged(GeoPoint	loc)	{
                        if	(myLocationListener	!=	null)	{
                            myLocationListener.onMyLocationChanged(loc);
                        }
                    }
                }
                );
                baiduFragment.setOnPopClickListener(new	OnPopClickListener()	{
                    @Override
                    public	void	onPopClick(MapMarker	marker)	{
                        if	(popClickListener	!=	null)	{
                            popClickListener.onPopClick(marker);
                        }
                    }
                }
                );
                baiduFragment.setOnGeocodeListener(new	OnGeocodeListener()	{
                    @Override
                    public	void	onGeocode(String	address)	{
                        if	(geocodeListener	!=	null)	{
                            geocodeListener.onGeocode(address);
                        }
                    }
                }
                );
                // The fragment's own toString serves as its tag. The status is set once right
                // after adding and again in onMapLoaded.
                transaction.add(R.id.map_content_fm,	baiduFragment,	baiduFragment.toString());
                baiduFragment.setMapStatus(mapStatus);
                mapView	=	baiduFragment;
                break;
            case	2	:	//	Google
                googleFragment	=	GGMapView.newInstance();
                googleFragment.clearOverlays();
                googleFragment.setOnFMapStatusChangedListener(new	OnMapStatusChangedListener()	{
                    @Override
                    public	void	onMapStatusChanged(MapStatus2 status)	{
                        mapStatus	=	status;
                        if	(mapStatusListener	!=	null)	{
                            mapStatusListener.onMapStatusChanged(status);
                        }
                    }
                }
                );
                googleFragment.setOnFMapLoadedListener(new	OnMapLoadedListener()	{
                    @Override
                    public	void	onMapLoaded()	{
                        if	(mapStatus	!=	null)	{
                            googleFragment.setMapStatus(mapStatus);
                        }

                        // As for Baidu, the captured type and the current tileType field are
                        // applied on load.
                        googleFragment.setMapType(type,	tileType);

                        if	(isLocationEnabled(false))	{
                            googleFragment.setMyLocationEnabled(myLocationEnabled);
                            googleFragment.setCompassEnabled(compassEnabled);
                        }

                        syncOverlays();
                        if	(firstLoad)	{
                            firstLoad	=	false;
                            if	(mapLoadedListener	!=	null)	{
                                mapLoadedListener.onMapLoaded();
                            }
                        }
                    }
                });
                googleFragment.setOnFMyLocationListener(new	OnMyLocationListener()	{
                    @Override
                    public	void	onMyLocationChanged(GeoPoint	loc)	{
                        if	(myLocationListener	!=	null)	{
                            myLocationListener.onMyLocationChanged(loc);
                        }
                    }
                }
                );
                googleFragment.setOnPopClickListener(new	OnPopClickListener()	{
                    @Override
                    public	void	onPopClick(MapMarker	marker)	{
                        if	(popClickListener	!=	null)	{
                            popClickListener.onPopClick(marker);
                        }
                    }
                }
                );
                googleFragment.setOnGeocodeListener(new	OnGeocodeListener()	{
                    @Override
                    public	void	onGeocode(String	address)	{
                        if	(geocodeListener	!=	null)	{
                            geocodeListener.onGeocode(address);
                        }
                    }
                }
                );
                transaction.add(R.id.map_content_fm,	googleFragment,	googleFragment.toString());
                googleFragment.setMapStatus(mapStatus);
                mapView	=	googleFragment;
                break;
            // Types 3, 4 and 5 all build the Amap view. The exact type number reaches it only
            // through setMapType in onMapLoaded.
            case	3	:
            case	4:
            case	5	:	//	天地图
                amapFragment	=	AmapMapView.create();
                amapFragment.clearOverlays();
                amapFragment.setOnFMapStatusChangedListener(new	OnMapStatusChangedListener()	{
                    @Override
                    public	void	onMapStatusChanged(MapStatus2 status)	{
                        mapStatus	=	status;
                        if	(mapStatusListener	!=	null)	{
                            mapStatusListener.onMapStatusChanged(status);
                        }
                    }
                }
                );
                amapFragment.setOnFMapLoadedListener(new	OnMapLoadedListener()	{
                    @Override
                    public	void	onMapLoaded()	{
                        if	(mapStatus	!=	null)	{
                            amapFragment.setMapStatus(mapStatus);
                        }

                        amapFragment.setMapType(type,	tileType);

                        if	(isLocationEnabled(false))	{
                            amapFragment.setMyLocationEnabled(myLocationEnabled);
                            // For this engine the compass flag controls setLocationMarkerVisible
                            // rather than a compass or orientation setting.
                            amapFragment.setLocationMarkerVisible(compassEnabled);
                        }

                        syncOverlays();
                        if	(firstLoad)	{
                            firstLoad	=	false;
                            if	(mapLoadedListener	!=	null)	{
                                mapLoadedListener.onMapLoaded();
                            }
                        }
                    }
                });
                amapFragment.setOnFMyLocationListener(new	OnMyLocationListener()	{
                    @Override
                    public	void	onMyLocationChanged(GeoPoint	loc)	{
                        if	(myLocationListener	!=	null)	{
                            myLocationListener.onMyLocationChanged(loc);
                        }
                    }
                }
                );
                amapFragment.setOnPopClickListener(new	OnPopClickListener()	{
                    @Override
                    public	void	onPopClick(MapMarker	marker)	{
                        if	(popClickListener	!=	null)	{
                            popClickListener.onPopClick(marker);
                        }
                    }
                }
                );
                amapFragment.setOnGeocodeListener(new	OnGeocodeListener()	{
                    @Override
                    public	void	onGeocode(String	address)	{
                        if	(geocodeListener	!=	null)	{
                            geocodeListener.onGeocode(address);
                        }
                    }
                }
                );
                transaction.add(R.id.map_content_fm,	amapFragment,	amapFragment.toString());
                amapFragment.setMapStatus(mapStatus);
                mapView	=	amapFragment;
                break;
        }
    }

    public	static	MapFragment2	newInstance()	{
        return	new	MapFragment2();
    }

    /**
     * Replays only overlays whose class is exactly MapMarker, PolygonOverlay or CircleOverlay. A
     * failure on one overlay is swallowed, so the rest are still added. The selection is then
     * restored.
     */
    private void syncOverlays()	{
        // Without an engine there is nothing to replay, and the entries stay in overlays for the
        // next load.
        if	(mapView	!=	null)	{
            for(Map.Entry<String, Overlay2> entry: overlays.entrySet())	{
                try	{
                    if	(entry.getValue().getClass()	==	MapMarker.class)	{
                        mapView.addMarker((MapMarker)	entry.getValue());
                    }	else if	(entry.getValue().getClass()	==	PolygonOverlay.class)	{
                        mapView.addPolygon((PolygonOverlay)	entry.getValue());
                    }	else if	(entry.getValue().getClass()	==	CircleOverlay.class)	{
                        mapView.addCircle((CircleOverlay)	entry.getValue());
                    }
                }	catch(Exception	e)	{
                }
            }

            if	(selectedMarker	!=	null)	{
                mapView.setSelectedMarker(selectedMarker);
            }
        }
    }

    public	static	void	saveMapConfig(int	mapType,	int	tileType)	{
        // Persists both values under the keys the constructor reads and refreshes the static
        // cache, so getMapTypeName and createGeoPoint use the new type at once. Each put is
        // committed separately and synchronously. An existing fragment's map changes only through
        // setMapType.
        SharedPreferences	preferences	=	Application.getInstance().getSharedPreferences("config",	Context.MODE_PRIVATE);
        preferences.edit().putInt("FMapView.MapType",	mapType).commit();
        preferences.edit().putInt("FMapView.TileType",	tileType).commit();
        savedMapType	=	mapType;
    }

    /**
     * 获取地图类型名称
     * 1=BaiDu 2/3/4=Google 5=TDT
     */
    public static	String getMapTypeName(){
        // Falls back to the saved value with the fragment's default, type 1.
        if(0==savedMapType){
            savedMapType	=	Application.getInstance().getSharedPreferences("config",	Context.MODE_PRIVATE).getInt("FMapView.MapType",	1);
        }

        // Any type other than 1 to 5 yields an empty string.
        String mapTypeName = "";
        switch (savedMapType) {
            case 2:
            case 3:
            case 4:
                mapTypeName = "Google";
                break;
            case 1:
                mapTypeName = "BaiDu";
                break;
            case 5:
                mapTypeName = "TDT";
                break;
            default:
                break;
        }
        return mapTypeName;
    }


    /**
     * Treats lat and lon as being in the saved map type's system (type 1 when none is saved):
     * GCJ02 for 2 to 4, BD09 for 1, WGS84 for 5. Returns null when the type is unknown.
     */
    public static GeoPoint createGeoPoint(double lat, double lon){
        GeoPoint geoPoint = null;
        if(0==savedMapType){
            savedMapType	=	Application.getInstance().getSharedPreferences("config",	Context.MODE_PRIVATE).getInt("FMapView.MapType",	1);
        }

        switch (savedMapType) {
            case 2:
            case 3:
            case 4:
                geoPoint = new GeoPoint(2, lat, lon);
                break;
            case 1:
                // Example: with no type saved, savedMapType becomes 1, so createGeoPoint(lat, lon)
                // builds new GeoPoint(3, lat, lon). The pair is then read as BD09 and converted to
                // GCJ02 and WGS84 at construction.
                geoPoint = new GeoPoint(3, lat, lon);
                break;
            case 5:
                geoPoint = new GeoPoint(1, lat, lon);
                break;
            default:
                break;

        }
        return geoPoint;
    }

    public	int	getMapType()	{
        // This is the type last passed to setMapType, or the saved or default value before the
        // first call.
        return	mapType;
    }


    @Override
    public	void	setMapStatus(MapStatus2	status)	{
        // Merges the request with the cached status in both directions, and the passed object is
        // modified. A null center, or a zoom of 0 or less, is filled from the cache; a given value
        // overwrites the cache. Example: a status with zoom -1 (MapStatus2's default) and a new
        // center keeps the cached zoom, say 2.8, and updates only the cached center.
        if	(status.getCenter()	==	null)	{
            status.setCenter(mapStatus.getCenter());
        }	else	{
            this.mapStatus.setCenter(status.getCenter());
        }

        if	(status.getZoom()	<=	0)	{
            status.setZoom(mapStatus.getZoom());
        }	else	{
            mapStatus.setZoom(status.getZoom());
            // The cached corners are dropped when a new zoom is given, since they described the
            // previous view.
            mapStatus.setNorthEast(null);
            mapStatus.setSouthWest(null);
        }

        if	(Application.isDebug)	{
            Log.i("MapView",	"FMapView.setMapStatus:"+status.toString());
        }

        if	(this.mapView	!=	null)	{
            this.mapView.setMapStatus(status);
        }
    }


    @Override
    public	void	setMapType(int	type,	int	tileType)	{
        FragmentTransaction	transaction	=	getFragmentManager().beginTransaction();
        if	(this.mapView	!=	null)	{
            // Switching engines: the old fragment is removed and its overlays cleared, and every
            // stored overlay loses its engine object so the new engine creates its own. The
            // overlays map itself is kept so syncOverlays can replay it.
            if	(this.mapType	!=	type)	{
                transaction.remove((Fragment)	this.mapView);
                this.mapView.clearOverlays();
                //	重置所有覆盖物对象
                for(Map.Entry<String,	Overlay2>	kvp	:	overlays.entrySet())	{
                    kvp.getValue().setInternalObject(null);
                }
                addMapFragment(type,	transaction);
            }	else	{
                // Same engine: only the map or tile style changes, and no fragment is swapped.
                this.mapView.setMapType(type,	tileType);
            }
        }	else	{
            addMapFragment(type,	transaction);
        }

        transaction.commit();
        // commit only schedules the transaction, so a new engine loads later, and its onMapLoaded
        // reads the tileType stored here.
        this.mapType	=	type;
        this.tileType	=	tileType;
    }

    @Override
    public	void	addMarker(MapMarker	marker)	{
        // The marker is stored even with no engine, so a marker added early appears when the
        // engine loads and syncOverlays runs.
        overlays.put(marker.getId(),	marker);
        if	(mapView	!=	null)	{
            mapView.addMarker(marker);
        }
    }

    @Override
    public void removeMarker(MapMarker	marker)	{
        // Only markers whose id is in overlays are removed from the engine. An unknown marker is
        // ignored entirely, including by the engine.
        Overlay2	item	=	overlays.get(marker.getId());
        if	(item	!=	null)	{ //移除对象
            if	(mapView	!=	null)	{
                mapView.removeMarker(marker);
            }
            overlays.remove(marker.getId());
        }
    }

    @Override
    public	void	addPolygon(PolygonOverlay	polygon)	{
        overlays.put(polygon.getId(),	polygon);
        if	(mapView	!=	null)	{
            mapView.addPolygon(polygon);
        }
    }

    @Override
    public	void	addPoints(List<GeoPoint>	points)	{
        // Points are not stored in overlays, so they are dropped when no engine exists and are not
        // replayed after an engine switch.
        if	(mapView	!=	null)	{
            mapView.addPoints(points);
        }
    }

    @Override
    public	void	addCircle(CircleOverlay	circle)	{
        overlays.put(circle.getId(),	circle);
        if	(mapView	!=	null)	{
            mapView.addCircle(circle);
        }
    }

    @Override
    public	void	removeCircle(CircleOverlay	circle)	{
        // Removal follows the same rule as removeMarker: only a stored id is removed, from the
        // engine and from the map.
        Overlay2	item	=	overlays.get(circle.getId());
        if	(item	!=	null)	{ //移除对象
            if	(mapView	!=	null)	{
                mapView.removeCircle(circle);
            }
            overlays.remove(circle.getId());
        }
    }

    @Override
    public void clearOverlays()	{
        // The stored map is cleared too, so nothing is replayed on the next load. selectedMarker
        // is kept.
        if	(mapView	!=	null)	{
            mapView.clearOverlays();
        }
        overlays.clear();
    }

    @Override
    public MapStatus2 getMapStatus()	{
        // Returns the engine's live status rather than the cached mapStatus, and null while no
        // engine exists.
        if	(this.mapView	!=	null)	{
            return	this.mapView.getMapStatus();
        }
        return	null;
    }

    @Override
    public float getMaxZoomLevel()	{
        if	(this.mapView	!=	null)	{
            return	mapView.getMaxZoomLevel();
        }
        // -1 signals that no engine exists yet. getMinZoomLevel uses the same signal.
        return	-1;
    }

    @Override
    public float getMinZoomLevel()	{
        if	(this.mapView	!=	null)	{
            return	mapView.getMinZoomLevel();
        }
        return	-1;
    }

    @Override
    public void setSelectedMarker(MapMarker	marker)	{
        // The marker is stored even without an engine, so syncOverlays can apply it when one
        // loads.
        if	(mapView	!=	null)	{
            mapView.setSelectedMarker(marker);
        }
        this.selectedMarker	=	marker;
    }

    @Override
    public void clearSelectedMarker()	{
        if	(mapView	!=	null)	{
            mapView.clearSelectedMarker();
        }
        this.selectedMarker	=	null;
    }

    @Override
    public void setZoomLevel(float zoomLevel)	{
        // Unlike setMapStatus, this and setCenter do not touch the cached mapStatus themselves,
        // and they are dropped when no engine exists.
        if	(this.mapView	!=	null)	{
            mapView.setZoomLevel(zoomLevel);
        }
    }

    @Override
    public void setCenter(GeoPoint	center)	{
        if	(this.mapView	!=	null)	{
            mapView.setCenter(center);
        }
    }

    @Override
    public void reverseGeocode(GeoPoint	point)	{
        if	(this.mapView	!=	null)	{
            mapView.reverseGeocode(point);
        }
    }

    @Override
    public	void	setOnFMapStatusChangedListener(OnMapStatusChangedListener	listener)	{
        // Each listener setter only stores the reference. The relays built in addMapFragment read
        // the field when an event arrives, so a listener set after the engine exists still
        // receives events.
        this.mapStatusListener	=	listener;
    }

    @Override
    public	void	setOnFMapLoadedListener(OnMapLoadedListener	listener)	{
        this.mapLoadedListener	=	listener;
    }

    @Override
    public	void	setOnFMyLocationListener(OnMyLocationListener	listener)	{
        this.myLocationListener	=	listener;
    }

    @Override
    public	void	setOnPopClickListener(OnPopClickListener	listener)	{
        this.popClickListener	=	listener;
    }

    @Override
    public void setOnGeocodeListener(OnGeocodeListener listener)	{
        this.geocodeListener	=	listener;
    }

    @Override
    public	void	setMyLocationEnabled(boolean	enabled)	{
        // The flag is stored first, so the next engine load and the provider receiver use it even
        // when no provider is on now. In that case the user sees the toast and the engine is left
        // unchanged.
        this.myLocationEnabled	=	enabled;
        if	(isLocationEnabled(true))	{
            if	(this.mapView	!=	null)	{
                mapView.setMyLocationEnabled(this.myLocationEnabled);
            }
        }
    }

    @Override
    public	View onCreateView(LayoutInflater	inflater,	ViewGroup	container,
                                Bundle savedInstanceState)	{
        // The layout is inflated without attaching it to container; addMapFragment places engines
        // in its R.id.map_content_fm view.
        return inflater.inflate(R.layout.fragment_map2, container, false);
    }

    @Override
    public	void	onDestroy()	{
        super.onDestroy();
        // The engine's overlays are cleared before it is destroyed. This fragment's own overlays
        // map is left as it is.
        if	(this.mapView	!=	null)	{
            mapView.clearOverlays();
            mapView.onDestroy();
        }
    }


    @Override
    public	void	onPause()	{
        super.onPause();
        if	(this.mapView	!=	null)	{
            mapView.onPause();
        }
        // Screens also call onPause themselves, so the receiver is let go once.
        if	(locationReceiver	!=	null)	{
            // Nulling the field makes a repeated onPause skip the unregister, and makes onResume
            // create a new receiver.
            context.unregisterReceiver(locationReceiver);
            locationReceiver	=	null;
        }
    }

    @Override
    public	void	onResume()	{
        super.onResume();
        if	(this.mapView	!=	null)	{
            mapView.onResume();
        }
        // A receiver is made after each pause and registered on each resume; onPause
        // unregisters it.
        IntentFilter	filter	=	new	IntentFilter();
        filter.addAction(providerAction);
        if	(locationReceiver	==	null)	{
            locationReceiver	=	new	LocationProviderReceiver();
        }
        // From Android O the flags form of registerReceiver is used. The exported flag lets
        // broadcasts sent from outside the app, such as the system's provider change, be
        // delivered.
        if	(Build.VERSION.SDK_INT	>=	Build.VERSION_CODES.O)	{
            context.registerReceiver(locationReceiver,	filter,	Context.RECEIVER_EXPORTED);
        }	else	{
            context.registerReceiver(locationReceiver,	filter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)	{
        super.onActivityCreated(savedInstanceState);
        // Order matters here. setMapStatus runs while mapView is still null and only records the
        // status; setMapType then creates the engine, which applies that status when it loads.
        setMapStatus(this.mapStatus);
        setMapType(this.mapType,	tileType);
    }

    /**
     * When providers change, it reapplies the user's myLocationEnabled choice if any provider is
     * on. Otherwise it turns the engine's location layer off without changing the stored choice.
     */
    class	LocationProviderReceiver	extends	BroadcastReceiver	{
        @Override
        public	void	onReceive(Context context,	Intent	intent)	{
            if	(intent.getAction().matches(providerAction))	{
                if	(mapView	!=	null)	{
                    if(isLocationEnabled(false)){
                        mapView.setMyLocationEnabled(myLocationEnabled);
                    }else	{
                        mapView.setMyLocationEnabled(false);
                    }
                }
            }
        }
    }
}
