/*
 * Stand-in for the image-preview library (com.previewlibrary), which is not served here.
 * Written from what the app's bean/UserViewInfo needs; no caller text names its members.
 */
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

/**
 * One item of the preview, passed to the preview activity in its Intent.
 */
public interface IThumbViewInfo extends Parcelable {

    String getUrl();

    /** Screen bounds of the thumbnail that was tapped; null when unknown. */
    Rect getBounds();

    /** Video address for video items; null for pictures. */
    String getVideoUrl();
}
