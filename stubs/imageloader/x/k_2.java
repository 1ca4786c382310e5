package x;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Adapter under the shrunk name api.FadeInImageListener extends: Universal-Image-Loader's
 * SimpleImageLoadingListener (the served 1.9.5 jar), whose onLoadingComplete hands on to a(...).
 */
public class k_2 extends SimpleImageLoadingListener {
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		a(imageUri, view, loadedImage);
	}

	/** onLoadingComplete under the name FadeInImageListener overrides. */
	public void a(String imageUri, View view, Bitmap loadedImage) {
	}
}
