package api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image of a URL in an ImageView (AppUpdateChecker's splash): from the disk cache when
 * it is there, else fetched on a background thread and cached; it fades in the first time a URL
 * is shown.
 */
public class AppImageLoader {
	private final ImageCache cache;
	private final FadeInImageListener listener = new FadeInImageListener();

	private AppImageLoader(Context context) {
		// The disk cache "images" holds up to 5 * 1024 * 1024 = 5,242,880 bytes. With a null cache
		// every image is fetched and nothing is stored.
		cache = ImageCache.open(context, ImageCache.getCacheFile(context, "images"), 5 * 1024 * 1024);
	}

	public static AppImageLoader getInstance(Activity activity) {
		// Each call makes a new loader around the application context.
		return new AppImageLoader(activity.getApplicationContext());
	}

	/** defaultImage (a drawable id, 0 for none) is shown until the image is there. */
	public void displayImage(final ImageView imageView, final String url, int defaultImage) {
		if (defaultImage != 0) {
			imageView.setImageResource(defaultImage);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The cache lookup and the download both run on this background thread.
				Bitmap bitmap = cache == null ? null : cache.get(url);
				if (bitmap == null) {
					try {
						InputStream in = FileDownloader.openStream(url);
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} catch (IOException e) {
						// A failed download leaves the default image in place. So does data that
						// does not decode, since the bitmap stays null.
						e.printStackTrace();
					}
					if (bitmap != null && cache != null) {
						cache.put(url, bitmap);
					}
				}
				final Bitmap loaded = bitmap;
				main.post(new Runnable() {
					@Override
					public void run() {
						// With no bitmap nothing is shown and nothing fades in.
						if (loaded != null) {
							imageView.setImageBitmap(loaded);
							listener.onLoadingComplete(url, imageView, loaded);
						}
					}
				});
			}
		}, "AppImageLoader").start();
	}
}
