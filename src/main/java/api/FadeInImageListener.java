/*
 * Fades an image into its ImageView over 500 ms only the first time its URI finishes loading in
 * this process. The static synchronized list of shown URIs is shared by every listener instance,
 * so later loads of the same URI appear without animation.
 */
package api;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FadeInImageListener extends SimpleImageLoadingListener {
    static final List<String> shownImageUrls = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The view must be an ImageView, or this cast throws ClassCastException.
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !shownImageUrls.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                shownImageUrls.add(imageUri);
            }
        }
    }
}
