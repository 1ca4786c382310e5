package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** Stands in for Baidu's BitmapDescriptor: the image of a marker or a line's texture. */
public final class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void recycle() {
		bitmap.recycle();
	}
}
