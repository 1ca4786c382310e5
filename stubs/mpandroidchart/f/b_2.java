package f;

import android.animation.TimeInterpolator;

/** Stand-in for MPAndroidChart's easing functions, under the name api.BarChartHelper calls (f.b_2). */
public class b_2 {
	/** The easing curves the app uses: Linear, the animation's progress unchanged. */
	public enum e0 implements TimeInterpolator {
		Linear;

		@Override
		public float getInterpolation(float input) {
			return input;
		}
	}
}
