package com.baidu.mapapi.map;

import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for Baidu's MapViewLayoutParams: a view placed on the MapView at a point of the map.
 * Horizontal align 4 centres the view on the point, vertical align 16 puts its bottom there; any
 * other value puts its left or top edge there.
 */
public final class MapViewLayoutParams extends FrameLayout.LayoutParams {
	final LatLng position;
	final int yOffset, alignX, alignY;
	final ELayoutMode layoutMode;

	public enum ELayoutMode {
		/** Placed at a point of the map, moving with it. */
		mapMode
	}

	MapViewLayoutParams(Builder builder) {
		super(WRAP_CONTENT, WRAP_CONTENT);
		position = builder.position;
		yOffset = builder.yOffset;
		alignX = builder.alignX;
		alignY = builder.alignY;
		layoutMode = builder.layoutMode;
	}

	public static final class Builder {
		private LatLng position;
		private int yOffset, alignX, alignY;
		private ELayoutMode layoutMode = ELayoutMode.mapMode;

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		public Builder yOffset(int yOffset) {
			this.yOffset = yOffset;
			return this;
		}

		public Builder align(int alignX, int alignY) {
			this.alignX = alignX;
			this.alignY = alignY;
			return this;
		}

		public Builder layoutMode(ELayoutMode layoutMode) {
			this.layoutMode = layoutMode;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(this);
		}
	}
}
