/*
 * Stand-in for the image-preview library (com.previewlibrary), which is not served here.
 * Written from the app's callers (BraririaApplication).
 */
package com.previewlibrary;

import com.previewlibrary.loader.IZoomMediaLoader;

/**
 * Holds the image loader the preview uses; set once at application start.
 */
public class ZoomMediaLoader {

    private static final ZoomMediaLoader INSTANCE = new ZoomMediaLoader();

    private volatile IZoomMediaLoader loader;

    private ZoomMediaLoader() {
    }

    public static ZoomMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IZoomMediaLoader loader) {
        this.loader = loader;
    }

    public IZoomMediaLoader getLoader() {
        if (loader == null) {
            throw new IllegalStateException("ZoomMediaLoader.init(IZoomMediaLoader) was not called");
        }
        return loader;
    }
}
