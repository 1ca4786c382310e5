package i;

import java.util.List;

import com.github.mikephil.charting.data.BarEntry;

/** Stand-in for MPAndroidChart's bar data set, under the name api.BarChartHelper calls (i.b_2). */
public class b_2 extends e_2<BarEntry> {
	public b_2(List<BarEntry> entries, String label) {
		super(entries, label);
	}
}
