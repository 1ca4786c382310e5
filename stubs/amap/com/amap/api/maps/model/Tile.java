package com.amap.api.maps.model;

/** Stands in for AMap's Tile: one tile image (PNG or JPEG bytes) of a tile overlay. */
public final class Tile {
	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
