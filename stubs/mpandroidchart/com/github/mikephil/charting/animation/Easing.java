package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/** Stand-in for MPAndroidChart's easing functions (not served). */
public class Easing {
	/** The easing curves the app uses: Linear, the animation's progress unchanged. */
	public enum EasingOption implements TimeInterpolator {
		Linear;

		@Override
		public float getInterpolation(float input) {
			return input;
		}
	}
}
