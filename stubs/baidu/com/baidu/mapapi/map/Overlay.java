package com.baidu.mapapi.map;

/** Stands in for Baidu's Overlay: something drawn on the map, gone from it once removed. */
public class Overlay {
	final BaiduMap map;
	final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.overlays.remove(this);
	}
}
