package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's DataSet (not served): its entries, label and colour. The size of
 * the value texts and of the legend's mark are kept and not drawn.
 */
public class DataSet<T extends BarEntry> {
	public final List<T> entries;
	public final String label;
	/**
	 * Grey by default, where MPAndroidChart's data sets start with a light blue.
	 */
	public int color = 0xFF888888;
	public float valueTextSize, formLineWidth, formSize;

	public DataSet(List<T> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setFormLineWidth(float width) {
		formLineWidth = width;
	}

	public void setFormSize(float size) {
		formSize = size;
	}
}
