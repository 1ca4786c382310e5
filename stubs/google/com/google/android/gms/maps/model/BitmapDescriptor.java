package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stands in for Google Maps' BitmapDescriptor: the image of a marker. */
public final class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
