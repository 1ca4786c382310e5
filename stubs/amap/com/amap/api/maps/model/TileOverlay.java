package com.amap.api.maps.model;

/** Stands in for AMap's TileOverlay: a layer of tiles over the map (none are fetched here). */
public final class TileOverlay {
	final TileOverlayOptions options;
	boolean visible = true;

	public TileOverlay(TileOverlayOptions options) {
		this.options = options;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
