package com.fw.gps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The ring DeviceZonePoint lays over the centre of the map: a circle of radius pixels (the
 * geofence's radius at the map's scale) in the middle of the view, which DeviceZonePoint sizes to
 * twice the radius.
 */
public class RingView extends View {
	public double radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RingView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is 3 dp wide.
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		paint.setColor(0xFFE53935);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Taking half the stroke off keeps it inside the view, which is 2 * radius wide. With
		// radius 100 at density 2 the stroke is 6 px and the circle is drawn at 97.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (float) radius - paint.getStrokeWidth() / 2, paint);
	}
}
