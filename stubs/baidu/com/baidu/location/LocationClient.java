package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import geo.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Baidu's LocationClient: hands on the fixes of Android's LocationManager (the GPS
 * provider when the option opens it, else the network one) in GCJ-02 or BD-09 as the option asks.
 */
public class LocationClient {
	private static boolean agreePrivacy;
	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			double[] point = CoordinateConverter.wgs84ToGcj02(location.getLongitude(), location.getLatitude());
			if ("bd09ll".equals(option.coorType)) {
				point = CoordinateConverter.gcj02ToBd09(point[0], point[1]);
			}
			BDLocation fix = new BDLocation(point[1], point[0], location.getAccuracy());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(fix);
			}
			if (option.scanSpan < 1000) {
				stop();
			}
		}
	};

	/** The user's consent to locating, which the client needs before it is made. */
	public static void setAgreePrivacy(boolean agree) {
		agreePrivacy = agree;
	}

	public LocationClient(Context context) throws Exception {
		if (!agreePrivacy) {
			throw new Exception("privacy not agreed");
		}
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		locationManager.removeUpdates(platformListener);
		locationManager.requestLocationUpdates(option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
				Math.max(1000, option.scanSpan), 0, platformListener, Looper.getMainLooper());
	}

	public void stop() {
		locationManager.removeUpdates(platformListener);
	}
}
