package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.amap.api.maps.MapsInitializer;

/** Stands in for AMap's BitmapDescriptorFactory: images from resources, bitmaps and views. */
public class BitmapDescriptorFactory {
	/**
	 * In this stub, fromResource reads resources through the context kept by
	 * MapsInitializer.initialize, so that call must come first.
	 */
	public static BitmapDescriptor fromResource(int id) {
		return new BitmapDescriptor(BitmapFactory.decodeResource(MapsInitializer.getContext().getResources(), id));
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	/** The view drawn at the size it asks for. */
	public static BitmapDescriptor fromView(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
