package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Stands in for Baidu's MapStatus: where the map looks, how close, its rotation and what it shows. */
public final class MapStatus {
	public final LatLng target;
	public final float zoom;
	public final float rotate;
	/** The part of the map in view; null in a status that is only asked for. */
	public final LatLngBounds bound;

	MapStatus(LatLng target, float zoom, float rotate, LatLngBounds bound) {
		this.target = target;
		this.zoom = zoom;
		this.rotate = rotate;
		this.bound = bound;
	}

	/** What is not set keeps the map's current value. */
	public static final class Builder {
		private LatLng target;
		private float zoom = Float.NaN;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom, 0, null);
		}
	}
}
