package com.amap.api.maps.utils.overlay;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for AMap's SmoothMoveMarker: a marker that walks its path from point to point in the
 * total duration (seconds), telling its listener after each step how many metres are left.
 */
public class SmoothMoveMarker {
	private final AMap map;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LatLng> points = new ArrayList<LatLng>();
	private Marker marker;
	private BitmapDescriptor descriptor;
	private float rotate;
	private int totalDuration = 10;
	private int index;
	private MoveListener moveListener;
	/**
	 * Each step jumps the marker to the next point instead of gliding along the segment, and every
	 * segment gets the same share of the time: 10 seconds over 5 points is 2500 ms per step.
	 */
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (marker == null || index >= points.size() - 1) {
				return;
			}
			marker.setPosition(points.get(++index));
			if (moveListener != null) {
				moveListener.move(remaining());
			}
			if (index < points.size() - 1) {
				handler.postDelayed(this, totalDuration * 1000L / (points.size() - 1));
			}
		}
	};

	public interface MoveListener {
		void move(double distance);
	}

	public SmoothMoveMarker(AMap map) {
		this.map = map;
	}

	public void setPoints(List<LatLng> points) {
		this.points.clear();
		this.points.addAll(points);
		index = 0;
		if (marker == null && !points.isEmpty()) {
			marker = map.addMarker(new MarkerOptions().position(points.get(0)).icon(descriptor).anchor(0.5f, 0.5f).rotateAngle(rotate));
		} else if (marker != null && !points.isEmpty()) {
			marker.setPosition(points.get(0));
		}
	}

	public void setMoveListener(MoveListener listener) {
		moveListener = listener;
	}

	public void setDescriptor(BitmapDescriptor descriptor) {
		this.descriptor = descriptor;
		if (marker != null) {
			marker.setIcon(descriptor);
		}
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
		if (marker != null) {
			marker.setRotateAngle(rotate);
		}
	}

	public void setTotalDuration(int seconds) {
		totalDuration = seconds;
	}

	public void startSmoothMove() {
		handler.removeCallbacks(step);
		handler.post(step);
	}

	public void stopMove() {
		handler.removeCallbacks(step);
	}

	public void removeMarker() {
		stopMove();
		if (marker != null) {
			marker.remove();
			marker = null;
		}
	}

	private double remaining() {
		float[] result = new float[1];
		double metres = 0;
		for (int i = index; i < points.size() - 1; i++) {
			Location.distanceBetween(points.get(i).latitude, points.get(i).longitude, points.get(i + 1).latitude, points.get(i + 1).longitude, result);
			metres += result[0];
		}
		return metres;
	}
}
