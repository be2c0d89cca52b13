/*
 * Stand-in for the image-preview library (com.previewlibrary), which is not served here.
 * Written from the app's callers (view/ImageLoader, BraririaApplication).
 */
package com.previewlibrary.loader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

/**
 * Loads the preview's images; the app supplies it through ZoomMediaLoader.init.
 */
public interface IZoomMediaLoader {

    void displayImage(Fragment fragment, String path, ImageView imageView, MySimpleTarget target);

    void displayGifImage(Fragment fragment, String url, ImageView imageView, MySimpleTarget target);

    /** The fragment showing images has stopped; pause its requests. */
    void onStop(Fragment fragment);

    void clearMemory(Context context);
}
