package com.amap.api.maps.model;

/** Stands in for AMap's Polygon: a filled area on the map. */
public final class Polygon {
	final PolygonOptions options;

	public Polygon(PolygonOptions options) {
		this.options = options;
	}

	public void setVisible(boolean visible) {
		options.visible = visible;
	}
}
