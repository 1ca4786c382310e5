package api;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import x.k_2;

public class FadeInImageListener extends k_2 {
    static final List<String> shownImageUrls = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !shownImageUrls.contains(imageUri);
            if (firstDisplay) {
                z.b_2.b(imageView, 500);
                shownImageUrls.add(imageUri);
            }
        }
    }
}
