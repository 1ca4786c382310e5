/*
 * Unlike AMap's client, which can also locate by network, this stub relays only GPS-provider fixes
 * every 2 s, stores its option without applying it and always gives error code 0.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import geo.CoordinateConverter;

/**
 * Stands in for AMap's AMapLocationClient: hands on the fixes of Android's LocationManager (GPS
 * provider, every 2 s) turned into GCJ-02, as AMap reports them.
 */
public class AMapLocationClient {
	private final LocationManager locationManager;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			double[] gcj02 = CoordinateConverter.wgs84ToGcj02(location.getLongitude(), location.getLatitude());
			AMapLocation fix = new AMapLocation(location, 0);
			fix.setLongitude(gcj02[0]);
			fix.setLatitude(gcj02[1]);
			if (listener != null) {
				listener.onLocationChanged(fix);
			}
		}
	};

	public AMapLocationClient(Context context) throws Exception {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, platformListener, Looper.getMainLooper());
	}

	public void stopLocation() {
		locationManager.removeUpdates(platformListener);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
