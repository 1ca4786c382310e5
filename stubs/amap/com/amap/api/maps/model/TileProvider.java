package com.amap.api.maps.model;

/** Stands in for AMap's TileProvider: the source of a tile overlay's images. */
public interface TileProvider {
	Tile getTile(int x, int y, int zoom);

	int getTileWidth();

	int getTileHeight();
}
