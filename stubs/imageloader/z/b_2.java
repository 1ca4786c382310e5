package z;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Adapter under the shrunk name api.FadeInImageListener calls: b(...) hands on to
 * Universal-Image-Loader's FadeInBitmapDisplayer.animate (the served 1.9.5 jar).
 */
public class b_2 {
	/** Fades the view in over durationMillis. */
	public static void b(ImageView imageView, int durationMillis) {
		FadeInBitmapDisplayer.animate(imageView, durationMillis);
	}
}
