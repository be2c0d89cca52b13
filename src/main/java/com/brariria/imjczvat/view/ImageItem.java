package com.brariria.imjczvat.view;

import java.io.Serializable;

/**
 * One picture in the pickers: a media-store image (id, file path, optional thumbnail path).
 * Serializable because lists of items travel through Intents and Bundles.
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imageId;
    private String imagePath;
    private String thumbnailPath;
    /** True for an image given by URL rather than a local file; nothing in the app sets it. */
    private boolean webImage;

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** May be null when the media store has no thumbnail for the image. */
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isWebImage() {
        return webImage;
    }
}
