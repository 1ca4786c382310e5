package h;

/**
 * Stand-in for MPAndroidChart's legend, under the names api.BarChartHelper calls (h.e_2 and its
 * nested kinds): a mark in each data set's colour and its label, where they go and their size.
 */
public class e_2 {
	/** The mark's shape. */
	public enum c_2 {
		LINE
	}

	public enum g_2 {
		BOTTOM
	}

	public enum d_2 {
		LEFT
	}

	public enum e_3 {
		HORIZONTAL
	}

	public c_2 form = c_2.LINE;
	public float textSize = 10f;
	public g_2 vertical = g_2.BOTTOM;
	public d_2 horizontal = d_2.LEFT;
	public e_3 orientation = e_3.HORIZONTAL;
	public boolean drawInside;

	public void H(c_2 form) {
		this.form = form;
	}

	public void h(float textSize) {
		this.textSize = textSize;
	}

	public void K(g_2 vertical) {
		this.vertical = vertical;
	}

	public void I(d_2 horizontal) {
		this.horizontal = horizontal;
	}

	public void J(e_3 orientation) {
		this.orientation = orientation;
	}

	public void F(boolean drawInside) {
		this.drawInside = drawInside;
	}
}
