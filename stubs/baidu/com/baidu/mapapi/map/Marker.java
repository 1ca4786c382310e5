package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stands in for Baidu's Marker: a point on the map with an icon, a title and a rotation. */
public final class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;
	float rotate;
	String title;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map, options);
		position = options.position;
		icon = options.icon;
		rotate = options.rotate;
		title = options.title;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		if (map.view != null) {
			map.view.requestLayout();
		}
	}
}
