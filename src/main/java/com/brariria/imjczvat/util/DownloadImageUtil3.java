/*
 * Singleton that shows remote images in ImageViews. Each setImage call first tries the memory
 * cache and then the cached file. Only on a miss is a PgQueue item added to a FIFO queue, which is
 * processed one item at a time. download() takes the queue head. With no view, the item only
 * ensures the file is on disk. With a view, the file is loaded, and the image is fetched through
 * HttpUrlDownloadRun on a single-thread executor if the file is absent. The run reports to
 * downloadCallback, and downLoadEnd shows the file, drops the head and moves on. An item is shown
 * only if its view still carries the item's tag, so a reused view never gets an older request's
 * image.
 */
package com.brariria.imjczvat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.config.DownloadCallback;
import com.brariria.imjczvat.view.BitmapCache2;
import com.brariria.imjczvat.view.BitmapLruCache;
import com.brariria.imjczvat.view.ImageLoader2;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("ALL")
public class DownloadImageUtil3 {
    /**
     * Passed to each HttpUrlDownloadRun as its connect timeout.
     */
    private final int Connect_TIME_OUT = 15000;
    private Context context;
    /**
     * True from the moment download() takes the head until that item is finished; while true, the
     * queue head is the item in progress and download() returns at once.
     */
    private boolean downloading = false;
    /**
     * Requests wait here in FIFO order; the head stays in the list until its processing ends and
     * is removed then.
     */
    private LinkedList<PgQueue> queueList;
    private ExecutorService fixedThreadPool;
    private BitmapCache2 bitmapCache;
    private static DownloadImageUtil3 downloadImageUtil;
    /**
     * An exception result ends the head item as failed, and an end result as succeeded. Other
     * backCase values, such as progress reports, are ignored.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {

        @Override
        public void callback(int backCase, int stage, int progress, String message) {
            switch (backCase) {
                case DownloadCallback.BACK_CASE_EXCEPTION:
                    downLoadEnd(false);
                    break;
                case DownloadCallback.BACK_CASE_END:
                    downLoadEnd(true);
                    break;
            }
        }
    };

    /**
     * Receives the view and the width/height read from the cached file's header once the image has
     * been shown.
     */
    public interface IDownloadCallback {
        public void callBack(ImageView imageView, int[] imageSize);
    }

    /**
     * One pending request. tag is the value the view carried when the request was made; view is
     * null for items that only fetch the file.
     */
    private class PgQueue {
        Object tag;
        ImageView view;
        String url;
        IDownloadCallback callback;
        String path;

        int width;

        int height;


        public PgQueue(Object tag, ImageView view, String url, String path, int width, int height, IDownloadCallback callback) {
            this.tag = tag;
            this.view = view;
            this.url = url;
            this.path = path;
            this.width = width;
            this.height = height;
            this.callback = callback;
        }
    }

    private DownloadImageUtil3(Context context) {
        // One thread, so at most one download runs at a time, matching the queue's one-at-a-time
        // processing.
        fixedThreadPool = Executors.newFixedThreadPool(1);
        this.bitmapCache = BitmapCache2.getInstance();
        this.context = context;
        queueList = new LinkedList<>();
    }

    /**
     * Sets the bitmap and fades it in from transparent over 300 ms.
     */
    private void changeImageAnim(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        imageView.startAnimation(alphaAnimation);
    }

    /**
     * On success, if the head's view still carries its tag, the newly written file is loaded into
     * it; a failure is only logged. The head is removed and the next item started whether or not
     * the image is shown. The load callback uses the captured item, so it stays correct after
     * removal.
     */
    private void downLoadEnd(boolean success) {
        if (success) {
            final PgQueue item = queueList.get(0);
            if (item.view != null && item.tag != null && item.tag.equals(item.view.getTag())) {
                 bitmapCache.loadImage(
                         item.view,
                         item.path,
                         null,
                         0,
                         null,
                         item.width,
                         item.height,
                         new BitmapCache2.ImageCallback() {
                             @Override
                             public void imageLoad(ImageView imageView, Bitmap bitmap, String message, boolean isFromMem) {
                                 if (bitmap != null) {
                                     if(item.tag != null && imageView != null && item.tag.equals(imageView.getTag())) {
                                         changeImageAnim(imageView, bitmap);

                                         returnSize(imageView, item.url, item.callback);
                                     }
                                     else
                                     {
                                         if(imageView != null)
                                         {
                                             Li.i("2:imageView.getTag() != tag, imageView.getTag():"+
                                             imageView.getTag()+", tag:"+item.tag);

                                             Li.i(""+String.valueOf(item.tag.getClass()));

                                             Li.i(""+String.valueOf(imageView.getTag() == null ? null : imageView.getTag().getClass()));
                                         }
                                     }
                                 } else {
                                     Li.i("downLoadEnd:Bitmap获取异常");
                                 }

                             }
                         }
                 );
            }
        } else {
            Li.i("网络图片加载异常");
        }
        // The head is dropped and the flag cleared before preNext, otherwise download() would
        // return early on the flag.
        queueList.removeFirst();
        downloading = false;
        preNext();
    }

    /**
     * Called only through preNext or when re-entered after finishing an item, so the queue is
     * non-empty when get(0) runs.
     */
    private void download() {
        if (downloading) return;
        downloading = true;
        if (queueList == null) {
            downloading = false;
            return;
        }
        final PgQueue item = queueList.get(0);
        if (item == null) {
            downloading = false;
            if (queueList.size() > 0)
                queueList.removeFirst();
            preNext();
        }
        else {
            // With no view, the item only prefetches: an existing file is skipped, and a missing
            // one is downloaded.
            if (item.view == null) {
                DiskLruCacheUtil diskLruCacheUtil = DiskLruCacheUtil.getInstant(context);
                String cacheFilePath = diskLruCacheUtil.getDiskLruCachePath(item.url);

                File file = new File(cacheFilePath);
                if (file.exists()) {
                    Li.i("图片已存在");
                    queueList.removeFirst();
                    downloading = false;
                    preNext();
                }
                else {
                    Li.i("图片不存在，去下载");
                    executeDownload(item.url);
                }
            }
            else
            {

                // The view still wants this image, so the cached file is tried first. A bitmap is
                // shown and the item finished. A null bitmap starts a download and leaves the item
                // at the head, with downloading still true, until downLoadEnd.
                if(item.tag != null && item.tag.equals(item.view.getTag())) {
                    bitmapCache.loadImage(
                            item.view,
                            item.path,
                            null,
                            0,
                            null,
                            item.width,
                            item.height,
                            new BitmapCache2.ImageCallback() {

                                @Override
                                public void imageLoad(ImageView imageView, Bitmap bitmap, String imageUrl, boolean isFromMem) {
                                    if (bitmap != null) {
                                        if(item.tag != null && imageView != null && item.tag.equals(imageView.getTag())) {
                                            changeImageAnim(imageView, bitmap);

                                            returnSize(imageView, item.url, item.callback);
                                        }
                                        else
                                        {
                                            if(imageView != null)
                                                Li.i("1:imageView.getTag() != tag, imageView.getTag():"+
                                                        imageView.getTag()+", tag:"+item.tag);
                                        }

                                        queueList.removeFirst();
                                        downloading = false;
                                        preNext();
                                    } else {
                                        executeDownload(item.url);
                                    }
                                }
                            });
                }
                else {
                    // The view has been reused for another request, so the item is dropped without
                    // a download.
                    queueList.removeFirst();
                    downloading = false;
                    preNext();
                }
            }
        }
    }

    /**
     * Downloads to the same path that getDiskLruCachePath gives, so later file and cache loads for
     * the url find it.
     */
    private void executeDownload(String url) {
        HttpUrlDownloadRun httpUrlDownloadRun = new HttpUrlDownloadRun(
                new DownloadInfo(url, DiskLruCacheUtil.getInstant(context).getDiskLruCachePath(url)),
                Connect_TIME_OUT,
                downloadCallback,
                false);

        fixedThreadPool.execute(httpUrlDownloadRun);
    }

    /**
     * Lazily created and not synchronized; the first caller's context is kept.
     */
    public static DownloadImageUtil3 getInstance(Context context) {
        if (downloadImageUtil == null) {
            downloadImageUtil = new DownloadImageUtil3(context);
        }
        return downloadImageUtil;
    }


    /**
     * Continues only while items remain.
     */
    private void preNext() {
        if (queueList.size() > 0)
            download();
    }

    /**
     * The type is taken from the url's last '.'. ".png", in any case, is read with the PNG header
     * reader; anything else with the JPEG reader. Example: ".../b.PNG" gives ".PNG" and uses the
     * PNG reader. A url with no dot, or any exception, is logged and the callback is not called.
     */
    private void returnSize(ImageView imageView, String url, IDownloadCallback callback) {
        if (callback != null) {
            try {
                int dot = url.lastIndexOf(".");
                if (dot == -1) {
                    Li.i("档案格式异常:" + url);
                    return;
                }
                String type = url.substring(dot);
                DiskLruCacheUtil diskLruCacheUtil = DiskLruCacheUtil.getInstant(context);

                String cachePath = diskLruCacheUtil.getDiskLruCachePath(url);
                int[] imageSize = ".png".equalsIgnoreCase(type)
                        ? ImageLoader2.getExifSizePng(cachePath)
                        : ImageLoader2.getExifSizeJpg(cachePath);
                callback.callBack(imageView, imageSize);
            } catch (Exception e) {
                e.printStackTrace();
                Li.i("图片地址获取异常");
            }
        }
    }

    /**
     * True only when a download is running and the queue head is for this url.
     */
    public boolean imageUrlDownload(String url) {
        try {
            if (downloading && queueList.size() > 0 && url.equals(queueList.get(0).url))
                return true;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * Uses the loading drawable as placeholder, size 0x0, no fade and no callback.
     */
    public void setImage(ImageView imageView, String imageUrl) {
        setImage(imageView, imageUrl, R.drawable.loadding_image, false, null);
    }

    public void setImage(ImageView imageView, String imageUrl, int defaultImageId) {
        setImage(imageView, imageUrl, defaultImageId, false, null);
    }


    public void setImage(ImageView imageView, String imageUrl
            , int defaultImageId, int width, int height, final IDownloadCallback callback) {
        setImage(imageView, imageUrl, defaultImageId, null, false, width, height, callback);
    }

    public void setImage(ImageView imageView, String imageUrl, int width, int height, final IDownloadCallback callback) {
        setImage(imageView, imageUrl, R.drawable.loadding_image, null, false, width, height, callback);
    }

    /**
     * A null imageUrl is ignored. The view gets a tag, then the lookup tries the memory cache,
     * then the file, and queues a download only when both miss.
     */
    public void setImage(ImageView imageView, final String imageUrl, int defaultImageId, String defaultImagePath
            , final boolean isActiveDownLoad, int width, int height, final IDownloadCallback callback) {
        final String url = imageUrl;
        if (imageUrl == null) {
            Li.i("imageUrl为空");
            return;
        }

        DiskLruCacheUtil diskLruCacheUtil = DiskLruCacheUtil.getInstant(context);
        final String path = diskLruCacheUtil.getDiskLruCachePath(imageUrl);

        Object tag = null;

        // An existing tag the caller set on the view is kept. Otherwise the cache key of path and
        // size becomes the tag used to match results to the view, replacing an earlier load's key.
        if(imageView != null)
        {
            if(imageView.getTag() != null && !(imageView.getTag() instanceof String))
                tag = imageView.getTag();
            else{
                tag = BitmapLruCache.getCacheKey(path, width, height);
                imageView.setTag(tag);
            }
        }

        final Object finalTag = tag;

        // This url is being fetched right now, so the placeholder is shown and a request is queued
        // behind it. By the time that request is reached the file exists, so it loads without a
        // second download.
        if (imageUrlDownload(imageUrl)) {
            if (imageView != null) {
                imageView.setImageResource(defaultImageId);
            }

            queueList.addLast(new PgQueue(finalTag, imageView, imageUrl, path, width, height, callback));
            return;
        }


        // The memory cache is keyed by path and size, so the same url at another size is a
        // separate entry.
        Bitmap bitmap = bitmapCache.loadImageFromCache(path, width, height);

        if (bitmap != null) {
            if (imageView != null) {
                // isActiveDownLoad chooses the fade-in over a plain set.
                if (isActiveDownLoad) {
                    changeImageAnim(imageView, bitmap);
                }
                else {
                    imageView.setImageBitmap(bitmap);
                }

                returnSize(imageView, imageUrl, callback);
            }
            return;
        }

        // With no view there is nothing to show, so the request only queues the file fetch.
        if (imageView == null) {
            queueList.addLast(new PgQueue(finalTag, imageView, url, path, width, height, callback));
            preNext();
        }
        else {
            // Loads from the cached file with the default image while loading. A bitmap is shown
            // only if the view still carries finalTag; a null result queues the request for
            // download.
            bitmapCache.loadImageFromFile(
                    imageView,
                    path,
                    null,
                    defaultImageId,
                    defaultImagePath,
                    width,
                    height,
                    new BitmapCache2.ImageCallback() {
                        @Override
                        public void imageLoad(ImageView imageView, Bitmap bitmap, String imageUrl, boolean isFromMem) {
                            if (bitmap != null) {
                                if(finalTag != null && imageView != null && finalTag.equals(imageView.getTag())) {
                                    changeImageAnim(imageView, bitmap);
                                    returnSize(imageView, url, callback);
                                }
                                else
                                {
                                    if(imageView != null)
                                        Li.i("0:imageView.getTag() != tag, imageView.getTag():"+
                                                imageView.getTag()+", tag:"+finalTag);
                                }

                            } else {
                                queueList.addLast(new PgQueue(finalTag, imageView, url, path, width, height, callback));
                                preNext();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Width and height 0 are passed on to the cache key and loaders.
     */
    public void setImage(ImageView imageView, final String imageUrl, int defaultImageId
            , final boolean isActiveDownLoad, IDownloadCallback callback) {
        setImage(imageView, imageUrl, defaultImageId, null, isActiveDownLoad, 0, 0, callback);
    }


    /**
     * Uses the loading drawable, no fade, size 0x0.
     */
    public void setImage(ImageView imageView, final String imageUrl, IDownloadCallback callback) {
        setImage(imageView, imageUrl, R.drawable.loadding_image, false, callback);
    }

    /**
     * defaultImagePath is handed to the file loader as a fallback; no callback.
     */
    public void setImage(ImageView imageView, final String imageUrl, String defaultImagePath, int width, int height) {
        setImage(imageView, imageUrl, R.drawable.loadding_image, defaultImagePath, false, width, height, null);
    }

    /**
     * Uses the loading drawable, size 0x0 and no callback.
     */
    public void setImage(ImageView imageView, final String imageUrl, boolean isActiveDownLoad) {
        setImage(imageView, imageUrl, R.drawable.loadding_image, isActiveDownLoad, null);
    }
}
