package com.brariria.imjczvat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

/**
 * Decodes local image files and drawable resources into bitmaps.
 */
public class ImageLoader2 {

    /**
     * Decodes a file, sampled so that its longer side is about {@code size} pixels (a power-of-two
     * sample keeps it between size and 2 × size). 0 decodes the full image. Null on failure.
     */
    public static Bitmap getBitmapFromFile(String path, int size) {
        return decode(path, null, size, size);
    }

    /** Decodes a file sampled to fit about width × height; 0, 0 decodes the full image. */
    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        return decode(path, null, width, height);
    }

    /** As above, with a pixel format; a null config uses the decoder's default. */
    public static Bitmap getBitmapFromFile(String path, Bitmap.Config config, int width, int height) {
        return decode(path, config, width, height);
    }

    /** Size {width, height} of a PNG file; -1 entries when it cannot be read. */
    public static int[] getExifSizePng(String path) {
        return readSize(path);
    }

    /** Size {width, height} of a JPEG file as stored (EXIF rotation is not applied). */
    public static int[] getExifSizeJpg(String path) {
        return readSize(path);
    }

    /** Clears the view's drawable and recycles its bitmap, if it holds one. */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The view lets go of the drawable first, so it never draws a recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** Decodes a drawable resource with the given config and shows it in the view. */
    public static void setImage(ImageView imageView, Context context, int resId, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Not a bitmap resource (e.g. an XML drawable): let the view load it.
            imageView.setImageResource(resId);
        }
    }

    private static int[] readSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            BitmapFactory.decodeFile(path, options);
        } else {
            options.outWidth = options.outHeight = -1;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Samples by the largest power of two that still leaves one side at least as long as the
     * requested box, i.e. enough pixels to show the image fit-center in width × height.
     */
    private static Bitmap decode(String path, Bitmap.Config config, int width, int height) {
        int[] size = readSize(path);
        if (size[0] <= 0 || size[1] <= 0) {
            return null;
        }
        int sample = 1;
        if (width > 0 && height > 0) {
            while (size[0] / (sample * 2) >= width || size[1] / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
