package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** Stands in for AMap's CameraUpdate: a move of the camera, worked out against the map it is given to. */
public abstract class CameraUpdate {
	abstract CameraPosition apply(AMap map);
}
