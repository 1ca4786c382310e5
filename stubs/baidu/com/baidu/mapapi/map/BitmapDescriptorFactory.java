package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for Baidu's BitmapDescriptorFactory: images from resources, bitmaps and the app's
 * assets (null for an asset that is not there), read with the context of the first MapView.
 */
public final class BitmapDescriptorFactory {
	static Context context;

	public static BitmapDescriptor fromResource(int id) {
		return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), id));
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	public static BitmapDescriptor fromAsset(String name) {
		try (InputStream in = context.getAssets().open(name)) {
			return new BitmapDescriptor(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			return null;
		}
	}
}
