package h;

import j.c_2;

/**
 * Stand-in for MPAndroidChart's x axis, under the name api.BarChartHelper calls (h.h_2): where its
 * labels go, their spacing and count, and the formatter that gives the label of an x value.
 */
public class h_2 extends h.a_2 {
	/** Where the labels are drawn. */
	public enum a_2 {
		BOTTOM
	}

	public a_2 position = a_2.BOTTOM;
	public float granularity = 1f;
	public int labelCount;
	public boolean forceLabelCount;
	public c_2 formatter;

	public void N(a_2 position) {
		this.position = position;
	}

	public void E(float granularity) {
		this.granularity = granularity;
	}

	public void J(c_2 formatter) {
		this.formatter = formatter;
	}

	public void G(int count, boolean force) {
		labelCount = count;
		forceLabelCount = force;
	}

	/** The label of an x value: the formatter's, else the value. */
	public String label(float value) {
		return formatter != null ? formatter.a(value, this) : String.valueOf((int) value);
	}
}
