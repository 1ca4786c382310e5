package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;

/**
 * Stand-in for MPAndroidChart's BarChart (not served). Only the members the app calls: a View that
 * keeps its axes, legend and data and draws plain bars, one slot per x value, each with its label
 * below and the legend under them. The view port's x scale shows that many times the width, and a
 * finger drags it sideways. animateX grows the bars in along x, animateY up along y.
 */
public class BarChart extends View {
	/** The description: its switch is kept; the app gives it no text, so none is drawn. */
	public static class Description {
		public boolean enabled = true;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	/** The view port: the matrix that scales and moves the bars along x. */
	public static class ViewPortHandler {
		final Matrix matrix = new Matrix();

		/**
		 * Keeps the matrix as given, where MPAndroidChart limits its scale and shift here; this
		 * stub limits them only when drawing, in shift.
		 */
		public void refresh(Matrix newMatrix, View chart, boolean invalidate) {
			matrix.set(newMatrix);
			if (invalidate) {
				chart.invalidate();
			}
		}

		float value(int index) {
			float[] values = new float[9];
			matrix.getValues(values);
			return values[index];
		}
	}

	private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
	private final XAxis xAxis = new XAxis();
	private final Legend legend = new Legend();
	private final Description description = new Description();
	private final ViewPortHandler viewPortHandler = new ViewPortHandler();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BarData data;
	/**
	 * Kept and never read, so borders, bar shadows, the grid background and full-bar highlights
	 * are never drawn, even when turned on.
	 */
	private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom,
			drawGridBackground, drawBarShadow, highlightFullBar, drawBorders;
	private float phaseX = 1f, phaseY = 1f, lastTouchX;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public Legend getLegend() {
		return legend;
	}

	public Description getDescription() {
		return description;
	}

	public ViewPortHandler getViewPortHandler() {
		return viewPortHandler;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	/** Pinch zoom is kept as a setting only: the stand-in has none, and the app turns it off. */
	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
	}

	public void setHighlightFullBarEnabled(boolean enabled) {
		highlightFullBar = enabled;
	}

	public void setDrawBorders(boolean enabled) {
		drawBorders = enabled;
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	public BarData getData() {
		return data;
	}

	/** Clears the data. */
	public void clear() {
		data = null;
		invalidate();
	}

	public void animateX(int durationMillis, Easing.EasingOption easing) {
		animate(true, durationMillis, easing);
	}

	public void animateY(int durationMillis, Easing.EasingOption easing) {
		animate(false, durationMillis, easing);
	}

	private void animate(final boolean alongX, int durationMillis, Easing.EasingOption easing) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
		animator.setInterpolator(easing);
		animator.addUpdateListener(a -> {
			if (alongX) {
				phaseX = (Float) a.getAnimatedValue();
			} else {
				phaseY = (Float) a.getAnimatedValue();
			}
			invalidate();
		});
		animator.start();
	}

	/** The shift along x, kept within the scaled width. */
	private float shift(float scale) {
		return Math.max(-(scale - 1) * getWidth(), Math.min(0, viewPortHandler.value(Matrix.MTRANS_X)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || !dragEnabled) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			viewPortHandler.matrix.postTranslate(event.getX() - lastTouchX, 0);
			invalidate();
		}
		lastTouchX = event.getX();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = axisLeft.minimum;
		for (DataSet set : data.dataSets) {
			for (Object o : set.entries) {
				BarEntry e = (BarEntry) o;
				minX = Math.min(minX, e.x);
				maxX = Math.max(maxX, e.x);
				maxY = Math.max(maxY, e.y);
			}
		}
		if (minX > maxX) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float text = legend.textSize * density, bottom = getHeight() - 3 * text;
		float scale = Math.max(1f, viewPortHandler.value(Matrix.MSCALE_X));
		float slot = getWidth() * scale / (maxX - minX + 1), left = shift(scale);
		float top = maxY + (maxY - axisLeft.minimum) * axisLeft.spaceTop / 100f;
		paint.setTextSize(text);
		paint.setTextAlign(Paint.Align.CENTER);
		for (DataSet set : data.dataSets) {
			paint.setColor(set.color);
			int shown = (int) Math.ceil(set.entries.size() * phaseX);
			for (int n = 0; n < shown; n++) {
				BarEntry e = (BarEntry) set.entries.get(n);
				float center = left + (e.x - minX + 0.5f) * slot;
				float height = top > axisLeft.minimum ? (e.y - axisLeft.minimum) / (top - axisLeft.minimum) * bottom * phaseY : 0;
				canvas.drawRect(center - slot * data.barWidth / 2, bottom - height, center + slot * data.barWidth / 2, bottom, paint);
			}
		}
		paint.setColor(0xFF333333);
		if (xAxis.enabled) {
			for (float x = minX; x <= maxX; x += Math.max(1f, xAxis.granularity)) {
				canvas.drawText(xAxis.label(x), left + (x - minX + 0.5f) * slot, bottom + 1.2f * text, paint);
			}
		}
		paint.setTextAlign(Paint.Align.LEFT);
		float legendX = 0;
		for (DataSet set : data.dataSets) {
			paint.setColor(set.color);
			canvas.drawRect(legendX, getHeight() - 0.9f * text, legendX + text, getHeight() - 0.7f * text, paint);
			paint.setColor(0xFF333333);
			canvas.drawText(set.label, legendX + 1.5f * text, getHeight() - 0.5f * text, paint);
			legendX += 2.5f * text + paint.measureText(set.label);
		}
	}
}
