package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stands in for Baidu's MarkerOptions: what a new marker is made of. */
public final class MarkerOptions extends OverlayOptions {
	int zIndex;
	LatLng position;
	BitmapDescriptor icon;
	float anchorX = 0.5f, anchorY = 1f, rotate;
	String title;
	boolean draggable, flat;

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float x, float y) {
		anchorX = x;
		anchorY = y;
		return this;
	}

	public MarkerOptions rotate(float rotate) {
		this.rotate = rotate;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		this.flat = flat;
		return this;
	}

	@Override
	Overlay create(BaiduMap map) {
		return new Marker(map, this);
	}
}
