package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.MapsInitializer;

/** Stands in for Google Maps' BitmapDescriptorFactory: images from resources and bitmaps. */
public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int id) {
		return new BitmapDescriptor(BitmapFactory.decodeResource(MapsInitializer.getContext().getResources(), id));
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
