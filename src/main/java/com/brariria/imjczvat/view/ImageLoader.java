/*
 * Lets the preview library's zoomable viewer load still images and GIFs through Glide, with each
 * request bound to the fragment's lifecycle. Both display methods build a request, show a fixed
 * drawable on error and pass success or failure on to the library's MySimpleTarget. The listeners
 * return false, so Glide still sets the image or the error drawable into the view itself.
 * clearMemory and onStop pass the viewer's lifecycle events on to Glide.
 */
package com.brariria.imjczvat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brariria.imjczvat.R;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

public class ImageLoader implements IZoomMediaLoader {

    @Override
    public void clearMemory(@NonNull Context context) {
        // Drops Glide's in-memory caches; Glide requires this call on the main thread.
        Glide.get(context).clearMemory();
    }

    @Override
    public void displayGifImage(@NonNull Fragment fragment, @NonNull String url, ImageView imageView, @NonNull final MySimpleTarget target) {
        // SOURCE disk caching keeps the original GIF bytes, and dontAnimate turns off the fade-in
        // when the image appears.
        Glide.with(fragment)
                .load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.icon_workbench_logo)
                .dontAnimate()
                .listener(new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target1, boolean isFirstResource) {
                        // The exception is not passed on; the target only learns that loading
                        // failed.
                        target.onLoadFailed(null);
                        // Returning false leaves Glide to show the error drawable as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target1, boolean isFromMemoryCache, boolean isFirstResource) {
                        target.onResourceReady();
                        // Returning false lets Glide put the GIF into the view after the target
                        // has been notified.
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void displayImage(@NonNull Fragment fragment, @NonNull String path, ImageView imageView, @NonNull final MySimpleTarget target) {
        // asBitmap decodes to a still bitmap, so an animated source shows only one frame here.
        Glide.with(fragment)
                .load(path)
                .asBitmap()
                .error(R.drawable.icon_workbench_logo)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target1, boolean isFirstResource) {
                        target.onLoadFailed(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target1, boolean isFromMemoryCache, boolean isFirstResource) {
                        target.onResourceReady();
                        return false;
                    }
                })
                .into(imageView);
    }


    @Override
    public void onStop(@NonNull Fragment fragment) {
        // Pauses the requests of this fragment's Glide request manager.
        Glide.with(fragment).onStop();
    }
}
