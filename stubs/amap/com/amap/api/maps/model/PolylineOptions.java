package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stands in for AMap's PolylineOptions: the points and look of a new line. */
public class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	boolean dottedLine;
	BitmapDescriptor customTexture;
	float width = 10, zIndex;
	int color = 0xFF000000;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions setDottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}

	public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
		customTexture = texture;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
