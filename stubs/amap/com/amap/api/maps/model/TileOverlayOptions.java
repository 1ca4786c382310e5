package com.amap.api.maps.model;

/** Stands in for AMap's TileOverlayOptions: the source and layer of a new tile overlay. */
public class TileOverlayOptions {
	float zIndex;
	TileProvider tileProvider;

	public TileOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}
}
