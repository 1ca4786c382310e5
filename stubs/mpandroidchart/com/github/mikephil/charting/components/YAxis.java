package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (not served): the lowest value shown, where its labels go,
 * and the room left above the highest bar (in percent).
 */
public class YAxis extends AxisBase {
	/** Where the labels are drawn. */
	public enum YAxisLabelPosition {
		OUTSIDE_CHART
	}

	public float minimum;
	public YAxisLabelPosition labelPosition = YAxisLabelPosition.OUTSIDE_CHART;
	public float spaceTop = 10f;

	public void setAxisMinimum(float minimum) {
		this.minimum = minimum;
	}

	public void setPosition(YAxisLabelPosition labelPosition) {
		this.labelPosition = labelPosition;
	}

	public void setSpaceTop(float percent) {
		spaceTop = percent;
	}
}
