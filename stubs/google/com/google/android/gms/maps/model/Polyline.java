package com.google.android.gms.maps.model;

import java.util.List;

/** Stands in for Google Maps' Polyline: a line on the map, gone from it once removed. */
public final class Polyline {
	private final List<Polyline> lines;
	final PolylineOptions options;

	/** lines is the map's list of lines, which holds this one until it is removed. */
	public Polyline(List<Polyline> lines, PolylineOptions options) {
		this.lines = lines;
		this.options = options;
		lines.add(this);
	}

	public void remove() {
		lines.remove(this);
	}
}
