package com.baidu.mapapi.search.core;

/** Stands in for Baidu's PoiInfo: a place near a searched point, its direction and distance (metres) from it. */
public class PoiInfo {
	private final String name;
	private final String direction;
	private final int distance;

	public PoiInfo(String name, String direction, int distance) {
		this.name = name;
		this.direction = direction;
		this.distance = distance;
	}

	public String getName() {
		return name;
	}

	public String getDirection() {
		return direction;
	}

	public int getDistance() {
		return distance;
	}
}
