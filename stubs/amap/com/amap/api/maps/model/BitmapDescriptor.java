package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** Stands in for AMap's BitmapDescriptor: the image of a marker or a line's texture. */
public class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
