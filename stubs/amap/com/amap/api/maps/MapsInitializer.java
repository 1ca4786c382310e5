package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

/** Stands in for AMap's MapsInitializer: keeps the application's context for the map's images. */
public final class MapsInitializer {
	private static Context context;

	public static void initialize(Context context) throws RemoteException {
		MapsInitializer.context = context.getApplicationContext();
	}

	/** For the stand-in's BitmapDescriptorFactory. */
	public static Context getContext() {
		return context;
	}
}
