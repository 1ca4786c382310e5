package com.baidu.mapapi.map;

/** Stands in for Baidu's MapStatusUpdate: a change of the map's status, worked out against the map it is given to. */
public abstract class MapStatusUpdate {
	/** The new target and zoom; the map fills in the rest. */
	abstract MapStatus apply(BaiduMap map);
}
