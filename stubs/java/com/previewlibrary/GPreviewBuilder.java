/*
 * Stand-in for the image-preview library (com.previewlibrary), which is not served here.
 * Written from the app's callers (adapter/ChatRoom1Adapter).
 */
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;

/**
 * Opens {@link GPreviewActivity} for one image. The stand-in shows a single picture, so the
 * settings that only matter for several pictures (index, indicator, fling) are accepted and
 * have no effect.
 */
public class GPreviewBuilder {

    /** Page indicator style of a multi-image preview. */
    public enum IndicatorType {
        Dot, Number
    }

    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, GPreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    /** Fragment class that shows the image; BasePhotoFragment when not set. */
    public GPreviewBuilder setUserFragment(Class<? extends BasePhotoFragment> fragmentClass) {
        intent.putExtra(GPreviewActivity.KEY_FRAGMENT_CLASS, fragmentClass.getName());
        return this;
    }

    public GPreviewBuilder setSingleData(IThumbViewInfo data) {
        intent.putExtra(BasePhotoFragment.KEY_ITEM, data);
        return this;
    }

    /** Single image: the index is always 0. */
    public GPreviewBuilder setCurrentIndex(int index) {
        return this;
    }

    /** Single image: no paging, so nothing to fling to. */
    public GPreviewBuilder setSingleFling(boolean singleFling) {
        return this;
    }

    /** Single image: no indicator is shown. */
    public GPreviewBuilder setType(IndicatorType type) {
        return this;
    }

    /** Single image: no indicator is shown. */
    public GPreviewBuilder setSingleShowType(boolean singleShowType) {
        return this;
    }

    public void start() {
        activity.startActivity(intent);
    }
}
