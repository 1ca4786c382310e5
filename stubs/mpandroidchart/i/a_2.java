package i;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's bar data, under the name api.BarChartHelper calls (i.a_2): the data
 * sets of a chart and the width of a bar, as a share of the room of one x value.
 */
public class a_2 {
	public final List<e_2> dataSets;
	public float barWidth = 0.85f;

	public a_2(List<e_2> dataSets) {
		this.dataSets = dataSets;
	}

	public void t(float barWidth) {
		this.barWidth = barWidth;
	}
}
