/*
 * Wraps one picture URL so the preview library can show it and pass it on as a Parcelable. Only
 * the URL goes into the parcel and comes back out of it. Bounds and video URL are always null.
 */
package com.brariria.imjczvat.bean;

import android.graphics.Rect;
import android.os.Parcel;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * A chat picture handed to the image preview. Only the URL is known: there are no thumbnail
 * bounds and no video.
 */
public class UserViewInfo implements IThumbViewInfo {

    private final String url;

    public UserViewInfo(String url) {
        this.url = url;
    }

    /**
     * Reads back the single string written by writeToParcel. Any field added later must be written
     * and read in the same order.
     */
    protected UserViewInfo(Parcel in) {
        url = in.readString();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    /**
     * Android calls this to rebuild instances from a Parcel, and newArray to make typed arrays of
     * them.
     */
    public static final Creator<UserViewInfo> CREATOR = new Creator<UserViewInfo>() {
        @Override
        public UserViewInfo createFromParcel(Parcel in) {
            return new UserViewInfo(in);
        }

        @Override
        public UserViewInfo[] newArray(int size) {
            return new UserViewInfo[size];
        }
    };
}
