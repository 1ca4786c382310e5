package com.google.android.gms.maps;

import android.content.Context;

/** Stands in for Google Maps' MapsInitializer: keeps the application's context for the map's images. */
public final class MapsInitializer {
	private static Context context;

	/** 0, the code of success. */
	public static int initialize(Context context) {
		MapsInitializer.context = context.getApplicationContext();
		return 0;
	}

	/** For the stand-in's BitmapDescriptorFactory. */
	public static Context getContext() {
		return context;
	}
}
