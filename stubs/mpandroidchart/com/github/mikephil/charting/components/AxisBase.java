package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's AxisBase (not served): the part its x and y axes share. */
public class AxisBase {
	/** Whether the axis is drawn (its labels). */
	public boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
