package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's BarEntry (not served): one bar, its x position and its value. */
public class BarEntry {
	public final float x, y;

	public BarEntry(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
