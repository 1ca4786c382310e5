package j;

/**
 * Stand-in for MPAndroidChart's axis value formatter, under the name api.BarChartHelper calls
 * (j.c_2): the label of a value on an axis.
 */
public interface c_2 {
	String a(float value, h.a_2 axis);
}
