package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for Baidu's MapView: a plain background under the views placed on it, each laid out at
 * its point of the map. A drag moves the map, a tap picks the nearest marker.
 */
public final class MapView extends FrameLayout {
	private final BaiduMap map;
	/**
	 * Only kept: Baidu's MapView draws a scale bar and zoom buttons, and this one draws neither.
	 */
	boolean scaleControl = true, zoomControls = true;

	MapView(Context context, BaiduMap map) {
		super(context);
		this.map = map;
		BitmapDescriptorFactory.context = context.getApplicationContext();
		setBackgroundColor(0xFFF5F3F0);
	}

	public void showScaleControl(boolean show) {
		scaleControl = show;
	}

	public void showZoomControls(boolean show) {
		zoomControls = show;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof MapViewLayoutParams) {
				MapViewLayoutParams params = (MapViewLayoutParams) child.getLayoutParams();
				Point point = map.toScreen(params.position);
				int x = point.x - (params.alignX == 4 ? child.getMeasuredWidth() / 2 : 0);
				int y = point.y + params.yOffset - (params.alignY == 16 ? child.getMeasuredHeight() : 0);
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return map.onTouch(event);
	}
}
