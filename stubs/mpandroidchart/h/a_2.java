package h;

/** Stand-in for MPAndroidChart's axis base, under the name api.BarChartHelper calls (h.a_2). */
public class a_2 {
	/** Whether the axis is drawn (its labels); g(boolean) sets it. */
	public boolean enabled = true;

	public void g(boolean enabled) {
		this.enabled = enabled;
	}
}
