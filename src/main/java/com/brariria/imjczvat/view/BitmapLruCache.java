/*
 * Holds the process-wide bitmap memory cache, an LruCache bounded by bytes of pixel data, and
 * builds the string keys under which decoded files are stored. getInstance creates the singleton
 * once; callers such as BitmapCache2 take the map through getmCache. Keys append width and height
 * to the file path, so one file decoded at two sizes gets two separate entries.
 */
package com.brariria.imjczvat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.brariria.imjczvat.util.DiskLruCacheUtil;

public class BitmapLruCache {
    private static BitmapLruCache bitmapLruCache = null;
    private LruCache<String, Bitmap> mCache = null;

    private BitmapLruCache() {
        // Because sizeOf returns bytes, the limit is 10 * 1024 * 1024 = 10,485,760 bytes of
        // pixels, not a count of bitmaps.
        mCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
            // For example, a 1000x1000 ARGB_8888 bitmap has 4000 row bytes, so it costs 4,000,000
            // and only two fit.
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // 重写此方法来衡量每张图片的大小，默认返回图片数量
                return value.getRowBytes() * value.getHeight();
            }
        };

    }

    /**
     * <!--
     * 功能描述：获取本地存储的图片的缓存KEY<br>
     * 注意：如果width为0，则不会使用图片大小<br>
     * -->
     *
     * @param diskLruCacheFilePath
     * @param width
     * @param height
     * @return
     */
    public static String getCacheKey(String diskLruCacheFilePath, int width,
                                     int height) {
        // A width of 0 or less returns the bare path and ignores height, e.g. ("/a.png", 0, 50)
        // gives "/a.png".
        return (width > 0 ? diskLruCacheFilePath + "&w=" + width + "&h="
                + height : diskLruCacheFilePath);
    }

    /**
     * <!--
     * 功能描述：获取本地存储的图片的缓存KEY<br>
     * 注意：如果width为0，则不会使用图片大小<br>
     * -->
     *
     * @param context
     * @param imgUrl
     * @param width
     * @param height
     * @return
     */
    public static String getCacheKeyFromUrl(Context context, String imgUrl,
                                            int width, int height) {
        // The URL is first mapped to its disk-cache file path, so keys for downloaded images match
        // keys built from that file.
        return BitmapLruCache.getCacheKey(DiskLruCacheUtil.getInstant(context).getDiskLruCachePath(imgUrl), width, height);
    }

    public static BitmapLruCache getInstance() {
        if (bitmapLruCache == null) {
            syncInit();
        }
        return bitmapLruCache;
    }

    /**
     * Checks again under the class lock, so two threads that both saw null still create only one
     * instance.
     */
    private static synchronized void syncInit() {
        if (bitmapLruCache == null) {
            bitmapLruCache = new BitmapLruCache();
        }
    }

    public LruCache<String, Bitmap> getmCache() {
        return mCache;
    }

    /**
     * BitmapCache2 keeps the map it read at construction, so replacing the map here does not
     * change the map it uses.
     */
    public void setmCache(LruCache<String, Bitmap> mCache) {
        this.mCache = mCache;
    }

}
