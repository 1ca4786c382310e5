package i;

import java.util.List;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for MPAndroidChart's data set, under the name api.BarChartHelper calls (i.e_2): its
 * entries, label and colour. V0, T0 and U0 take float settings whose meaning the calls don't
 * tell; they are kept and not drawn.
 */
public class e_2<T extends BarEntry> {
	public final List<T> entries;
	public final String label;
	public int color = 0xFF888888;
	public float v0, t0, u0;

	public e_2(List<T> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public void S0(int color) {
		this.color = color;
	}

	public void V0(float value) {
		v0 = value;
	}

	public void T0(float value) {
		t0 = value;
	}

	public void U0(float value) {
		u0 = value;
	}
}
