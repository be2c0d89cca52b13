/*
 * Loads bitmaps from local files into ImageViews, checking a shared in-memory LRU cache first and
 * otherwise decoding on a pool of three worker threads. On a miss, loadImage hands off to
 * loadImageFromFile, which shows a placeholder, tags the view and queues a LoadImageRun. That
 * worker decodes the file, stores the bitmap in the cache and posts the result back through a
 * Handler. The view's tag links each worker to its view: if the tag has changed before the worker
 * runs, the worker reports failure instead of decoding. The cache map is the one owned by the
 * BitmapLruCache singleton, so entries added or evicted here are shared with other users of that
 * map.
 */
package com.brariria.imjczvat.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brariria.imjczvat.util.Li;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类描述：图片工具类<br>
 */
public class BitmapCache2 {

	/**
	 * Same LruCache object that BitmapLruCache holds, captured once at construction.
	 */
	private LruCache<String, Bitmap> mCache = null;
	/**
	 * Created when the singleton is first built, so results are posted to the Looper of the thread
	 * that first calls getInstance, which must have one.
	 */
	private Handler handler = new Handler();
	private ExecutorService threadPool = null;
	private static BitmapCache2 bitmapCache = null;

	private BitmapCache2() {
		mCache = BitmapLruCache.getInstance().getmCache();
		if (threadPool == null) {
			// At most three decodes run at once; further requests wait in the pool's queue.
			threadPool = Executors.newFixedThreadPool(3);
		}
	}

	public void clearCache() {
		mCache.evictAll();
	}

	public static BitmapCache2 getInstance() {
		if (bitmapCache == null) {
			bitmapCache = new BitmapCache2();
		}
		return bitmapCache;
	}

	/**
	 * 
	 * 功能描述：加载图片<br>
	 * 
	 * @param imageView
	 * @param imagePath
	 * @param thumbnail 传入缩略图，如果传入缩略图则会根据缩略图存取缓存，可以为空的哦
	 * @param defaultImg
	 * @param width
	 * @param height
	 * @param callback
	 */
	public void loadImage(ImageView imageView, String imagePath, String thumbnail, int defaultImg, int width, int height, ImageCallback callback) {
		// A null imageCacheKey means only defaultImg is shown while the file loads.
		loadImage(imageView, imagePath, thumbnail, defaultImg, null, width, height, callback);
	}

	public void loadImage(ImageView imageView, String imagePath, String thumbnail, int defaultImg, String imageCacheKey, int width, int height, ImageCallback callback) {
		Bitmap bitmap = null;
		// A thumbnail takes precedence, and its cache key is the bare thumbnail path with no size
		// suffix.
		if (!TextUtils.isEmpty(thumbnail)) {
			bitmap = loadImageFromCache(thumbnail);
		} else if (!TextUtils.isEmpty(imagePath)) {
			// Size-qualified key, e.g. "/sdcard/a.jpg" at 200x100 becomes
			// "/sdcard/a.jpg&w=200&h=100".
			bitmap = loadImageFromCache(imagePath, width, height);
		} else {
			if (callback != null) {
				// With neither path given, nothing is loaded and the callback gets a null bitmap
				// flagged as cached.
				callback.imageLoad(imageView, null, imagePath, true);
			}
			return;
		}
		if (bitmap == null) {
			loadImageFromFile(imageView, imagePath, thumbnail, defaultImg, imageCacheKey, width, height, callback);
		} else {
			// When a callback is supplied it receives the bitmap instead of the view, so the
			// callback must set the image itself.
			if (callback != null) {
				callback.imageLoad(imageView, bitmap, imagePath, true);
			} else if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 
	 * 功能描述：加载缓存图片<br>
	 * 
	 * @param imagePath
	 */
	public Bitmap loadImageFromCache(String imagePath) {
		return mCache.get(imagePath);
	}

	public Bitmap loadImageFromCache(String imagePath, int width, int height) {
		return loadImageFromCache(BitmapLruCache.getCacheKey(imagePath, width, height));
	}

	/**
	 * @param imageView
	 * @param imagePath
	 * @param defaultImg
	 * @param callback
	 */
	public void loadImageFromFile(final ImageView imageView, final String imagePath, final String thumbnail, final int defaultImg, final String imageCacheKey, final int width, final int height,
			final ImageCallback callback) {

		Bitmap bitmap = null;
		// A bitmap already cached under imageCacheKey is shown while decoding runs and takes
		// priority over defaultImg.
		if (!TextUtils.isEmpty(imageCacheKey)) {
			bitmap = loadImageFromCache(imageCacheKey);
		}

		if (bitmap != null && imageView != null) {
			Li.i("\u8bbe\u7f6e\u5185\u5b58\u7f13\u5b58\u7684\u7b49\u5f85\u56fe");
			imageView.setImageBitmap(bitmap);
		} else if (defaultImg != 0 && imageView != null) {
			imageView.setImageResource(defaultImg);
		}
		// A null or missing file is not queued; the callback gets a null bitmap flagged as cached.
		if (imagePath != null && new File(imagePath).exists()) {
			Object tag = null;
			// A tag the caller already set is reused as the identity; otherwise the size-qualified
			// key becomes the tag, replacing the key of an earlier load. With no view the tag stays
			// null, and the worker then reports failure without decoding.
			if (imageView != null) {
				if (imageView.getTag() != null && !(imageView.getTag() instanceof String)) {
					tag = imageView.getTag();
				} else {
					tag = BitmapLruCache.getCacheKey(imagePath, width, height);
					imageView.setTag(tag);
				}
			}
			threadPool.execute(new LoadImageRun(imageView, tag, imagePath, thumbnail, width, height, callback));
		} else if (callback != null) {
			callback.imageLoad(imageView, null, imagePath, true);
		}
	}

	/**
	 * Empty keys and null bitmaps are ignored.
	 */
	public void put(String key, Bitmap bitmap) {
		if (!TextUtils.isEmpty(key) && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}

	public void removeCache(String key) {
		mCache.remove(key);
	}

	/**
	 * One instance per request, run on the thread pool; the bitmap it decodes is passed back
	 * through the handler.
	 */
	private class LoadImageRun implements Runnable {

		private ImageView imageView;
		private String imagePath;
		private String thumbnailPath;
		private ImageCallback callback;
		private int width;
		private int height;
		/**
		 * The view's tag at queue time, compared against the current tag to detect that the view
		 * now belongs to a later request.
		 */
		private Object tag;
		/**
		 * Held in a field so the runnable posted to the handler can read the decoded result.
		 */
		private Bitmap bitmap;

		public LoadImageRun(ImageView imageView, Object tag, String imagePath, String thumbnailPath, int width, int height, ImageCallback callback) {
			this.imageView = imageView;
			this.tag = tag;
			this.imagePath = imagePath;
			this.thumbnailPath = thumbnailPath;
			this.width = width;
			this.height = height;
			this.callback = callback;
		}

		@Override
		public void run() {
			// A missing view, a missing tag or a retagged view skips decoding, and the callback
			// gets a null bitmap flagged as not cached.
			if (tag == null || imageView == null || !tag.equals(imageView.getTag())) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoad(imageView, null, imagePath, false);
						}

					}
				});
				return;
			}
			if (!TextUtils.isEmpty(thumbnailPath)) {
				try {
					// The thumbnail is decoded at full size; a failure is only printed and falls
					// through to decoding the main file.
					bitmap = BitmapFactory.decodeFile(thumbnailPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (bitmap != null) {
				// Stored under the bare thumbnail path, the key that loadImage looks up when a
				// thumbnail is given.
				put(thumbnailPath, bitmap);
			} else {
				// Decoded at the requested size and stored under the same size-qualified key that
				// loadImageFromCache(path, width, height) reads.
				bitmap = ImageLoader2.getBitmapFromFile(imagePath, null, width, height);
				if (bitmap != null) {
					put(BitmapLruCache.getCacheKey(imagePath, width, height), bitmap);
				}
			}
			// The result is delivered on the handler's thread so the view is touched there rather
			// than on a worker.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (callback != null) {
						callback.imageLoad(imageView, bitmap, imagePath, false);
					} else {
						// Rechecks the tag because the view may have been given to another request
						// while decoding; the callback path makes no such check.
						if (bitmap != null && tag != null && imageView != null && tag.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			});
		}
	}

	/**
	 * iscache is true for results delivered synchronously, and false for results posted from a
	 * worker.
	 */
	public interface ImageCallback {

		public void imageLoad(ImageView imageView, Bitmap bitmap, String url, boolean iscache);
	}
}
