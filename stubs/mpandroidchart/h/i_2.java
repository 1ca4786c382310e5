package h;

/**
 * Stand-in for MPAndroidChart's y axis, under the name api.BarChartHelper calls (h.i_2): the
 * lowest value shown, where its labels go, and the room left above the highest bar (in percent).
 */
public class i_2 extends h.a_2 {
	/** Where the labels are drawn. */
	public enum b_2 {
		OUTSIDE_CHART
	}

	public float minimum;
	public b_2 labelPosition = b_2.OUTSIDE_CHART;
	public float spaceTop = 10f;

	public void D(float minimum) {
		this.minimum = minimum;
	}

	public void Z(b_2 labelPosition) {
		this.labelPosition = labelPosition;
	}

	public void a0(float percent) {
		spaceTop = percent;
	}
}
