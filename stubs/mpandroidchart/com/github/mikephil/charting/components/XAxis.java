package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's XAxis (not served): where its labels go, their spacing and count,
 * and the formatter that gives the label of an x value.
 */
public class XAxis extends AxisBase {
	/** Where the labels are drawn. */
	public enum XAxisPosition {
		BOTTOM
	}

	public XAxisPosition position = XAxisPosition.BOTTOM;
	public float granularity = 1f;
	public int labelCount;
	public boolean forceLabelCount;
	public IAxisValueFormatter formatter;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setGranularity(float granularity) {
		this.granularity = granularity;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		this.formatter = formatter;
	}

	/**
	 * Stored unbounded and never used in drawing, where MPAndroidChart holds the count within 2 to
	 * 25.
	 */
	public void setLabelCount(int count, boolean force) {
		labelCount = count;
		forceLabelCount = force;
	}

	/** The label of an x value: the formatter's, else the value. */
	public String label(float value) {
		return formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf((int) value);
	}
}
