package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarData (not served): the data sets of a chart and the width of a
 * bar, as a share of the room of one x value.
 */
public class BarData {
	public final List<DataSet> dataSets;
	public float barWidth = 0.85f;

	public BarData(List<DataSet> dataSets) {
		this.dataSets = dataSets;
	}

	public void setBarWidth(float barWidth) {
		this.barWidth = barWidth;
	}
}
