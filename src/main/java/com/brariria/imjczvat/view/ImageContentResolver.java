/*
 * Lists the photos on external storage through MediaStore and pairs each one with its thumbnail
 * file path. getImageItems first reads the thumbnail rows into a map keyed by image id, then reads
 * the image rows, newest modification first, into ImageItems. It keeps that list until a refresh
 * is requested. All of this state lives in a lazily created singleton. The returned list is the
 * same object that each refresh clears and refills, so a caller holding it sees it change.
 * scanMedia asks the system media scanner to index a single file.
 */
package com.brariria.imjczvat.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;

import com.brariria.imjczvat.util.Li;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述：获取手机图片的工具<br>
 * 注意：查询较慢，建议在子线程里面调用。<br>
 * 
 */
public class ImageContentResolver {

	/**
	 * The singleton keeps the application Context of the first call; later contexts are ignored.
	 */
	private static ImageContentResolver instance = null;
	/**
	 * Shared list handed out by getImageItems and refilled in place.
	 */
	private ArrayList<ImageItem> imageItemList = null;
	private ContentResolver cr = null;
	/**
	 * Image id as a decimal string mapped to the thumbnail file path.
	 */
	private HashMap<String, String> thumbnailMap = null;
	/**
	 * True after the first query, after which a call without refresh returns the list as it is.
	 */
	private boolean isQueryed = false;
	private Context mContext = null;

	private ImageContentResolver(Context context) {
		this.mContext = context;
		cr = context.getContentResolver();
		thumbnailMap = new HashMap<String, String>();
		imageItemList = new ArrayList<ImageItem>();
	}

	private void getImageColumnData(Cursor cursor) {
		ImageItem imageItem;
		String _id = null;
		String data = null;
		// Cleared first, so a null or empty cursor leaves an empty list.
		imageItemList.clear();
		if (cursor != null && cursor.moveToFirst()) {
			// Unlike the thumbnail query, a missing column throws here instead of yielding -1.
			int _idColumn = cursor.getColumnIndexOrThrow(Media._ID);
			int data_column = cursor.getColumnIndexOrThrow(Media.DATA);
			do {
				_id = cursor.getString(_idColumn);
				data = cursor.getString(data_column);
				imageItem = new ImageItem();
				imageItem.setImageId(_id);
				imageItem.setImagePath(data);
				// Looks up thumbnailMap by the image id as text, so it must match the decimal
				// string keys written by getThumbnailColumnData.
				imageItem.setThumbnailPath(thumbnailMap.get(_id));
				Li.e("\u56fe:" + data + "\n");
				imageItemList.add(imageItem);
			} while (cursor.moveToNext());
		}
	}

	public static ImageContentResolver getInstance(Context context) {
		if (instance == null) {
			instance = new ImageContentResolver(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 功能描述：获取缩略图<br>
	 * 
	 * @param cursor
	 *            void
	 */
	private void getThumbnailColumnData(Cursor cursor) {
		// 获取缩略图的方法
		String _id = null;
		String image_id = null;
		String _data = null;
		thumbnailMap.clear();
		if (cursor != null && cursor.moveToFirst()) {
			// 获取指定列的索引
			int _idColumn = cursor.getColumnIndex(Thumbnails._ID);
			int image_idColumn = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cursor.getColumnIndex(Thumbnails.DATA);
			do {
				_id = cursor.getInt(_idColumn) + "";
				image_id = cursor.getInt(image_idColumn) + "";
				_data = cursor.getString(dataColumn);

				// When several thumbnail rows share an image id, the last row read wins.
				thumbnailMap.put(image_id, _data);
				Li.e("\u7f29\u7565\u56fe:" + _data + "\n");
			} while (cursor.moveToNext());

		}
	}

	private void queryImageItems() {
		// 扫描外部存储系统
		String[] projection = { Media._ID, Media.DATA };
		// Newest modified images come first in the list.
		String sortOrder = Media.DATE_MODIFIED + " desc";
		Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
		try {
			// The finally block closes the cursor even if reading a row throws.
			getImageColumnData(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Fills thumbnailMap from all thumbnail rows on external storage, with no filter or sort.
	 */
	private void queryThumbnail() {
		// 扫描外部存储系统
		String[] projection = { Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA };

		// 查询外部存储的图片返回到cursor
		Cursor cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);

		try {
			getThumbnailColumnData(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 功能描述：获取手机内的所有图片<br>
	 * 注意：会有一 定的延迟，建议在子线程内执行<br>
	 * @param isRefresh 是否刷新<br>
	 * 
	 * @return ArrayList<ImageItem>
	 */
	public ArrayList<ImageItem> getImageItems(boolean isRefresh) {
		// 强制刷新或者初次查询时才进行查询
		if (isRefresh || (!isRefresh && !isQueryed)) {
			// Thumbnails must be queried first, because the image rows read thumbnailMap while
			// being built.
			queryThumbnail();
			queryImageItems();
			// The returned list is the same instance whether or not a query ran.
			isQueryed = true;
		}
		return imageItemList;
	}
	/**
	 * 功能描述：更新多媒体库<br>
	 * 
	 * @param path
	 * @param listener
	 */
	public void scanMedia(String path, OnScanCompletedListener listener) {
		if (TextUtils.isEmpty(path)) {
			// An empty or null path returns without starting a scan, so the listener is never
			// called.
			return;
		}
		String[] paths = {path};
		// A null MIME type array lets the scanner infer the type from the file extension.
		MediaScannerConnection.scanFile(mContext, paths, null, listener);
	}
}
