package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stands in for Baidu's PolylineOptions: the points and look of a new line. */
public final class PolylineOptions extends OverlayOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	boolean dottedLine;
	BitmapDescriptor customTexture;
	int width = 5, zIndex, color = 0xFF000000;

	public PolylineOptions points(List<LatLng> points) {
		// Adds to the earlier points; Baidu's options keep only the latest list.
		this.points.addAll(points);
		return this;
	}

	public PolylineOptions dottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}

	public PolylineOptions customTexture(BitmapDescriptor texture) {
		customTexture = texture;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	@Override
	Overlay create(BaiduMap map) {
		return new Overlay(map, this);
	}
}
