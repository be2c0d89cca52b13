/*
 * Stand-in for the image-preview library (com.previewlibrary), which is not served here.
 * Written from the app's callers (view/ImageLoader).
 */
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

/**
 * Told by an {@link IZoomMediaLoader} how loading an image into the preview ended.
 */
public interface MySimpleTarget {

    void onResourceReady();

    /** @param errorDrawable what to show instead; may be null (the loader shows its own) */
    void onLoadFailed(Drawable errorDrawable);
}
