package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend (not served): a mark in each data set's colour and its
 * label, where they go and their size.
 */
public class Legend {
	/** The mark's shape. */
	public enum LegendForm {
		LINE
	}

	public enum LegendVerticalAlignment {
		BOTTOM
	}

	public enum LegendHorizontalAlignment {
		LEFT
	}

	public enum LegendOrientation {
		HORIZONTAL
	}

	public LegendForm form = LegendForm.LINE;
	public float textSize = 10f;
	public LegendVerticalAlignment vertical = LegendVerticalAlignment.BOTTOM;
	public LegendHorizontalAlignment horizontal = LegendHorizontalAlignment.LEFT;
	public LegendOrientation orientation = LegendOrientation.HORIZONTAL;
	public boolean drawInside;

	public void setForm(LegendForm form) {
		this.form = form;
	}

	/**
	 * Stored as given, without MPAndroidChart's bound of 6 to 24; the chart scales it by the
	 * screen density when drawing.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setVerticalAlignment(LegendVerticalAlignment vertical) {
		this.vertical = vertical;
	}

	public void setHorizontalAlignment(LegendHorizontalAlignment horizontal) {
		this.horizontal = horizontal;
	}

	public void setOrientation(LegendOrientation orientation) {
		this.orientation = orientation;
	}

	public void setDrawInside(boolean drawInside) {
		this.drawInside = drawInside;
	}
}
