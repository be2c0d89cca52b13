package com.brariria.imjczvat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.util.ScreenInfoUtil;
import com.brariria.imjczvat.view.BitmapCache2;
import com.brariria.imjczvat.view.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ImageItem> list;
    private BitmapCache2 cache;

    private int imageSize;

    public SelectPhotoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        cache = BitmapCache2.getInstance();
        ScreenInfoUtil screenInfoUtil = ScreenInfoUtil.getInstance(context);
        // Three equal columns after four 10dp gaps, truncated by integer division. For example,
        // 1080 px minus 4 * 30 gives 960, and 960 / 3 = 320.
        imageSize = (screenInfoUtil.getScreenWidth() - 4 * screenInfoUtil.transformationDpToPixels(10f)) / 3;
    }

    /**
     * Observers are not notified, so callers refresh the grid with notifyDataSetChanged.
     */
    public void addItem(ImageItem item) {
        list.add(item);
    }

    /**
     * Empties the item list; the grid shows the change only after notifyDataSetChanged.
     */
    public void clear() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getImageSize() {
        return imageSize;
    }

    private BitmapCache2.ImageCallback callback = new BitmapCache2.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, String imagePath, boolean isExistInCache) {
            // Drops the result when the view's tag no longer equals the loaded path, which happens
            // after the view was recycled for another row.
            if (bitmap != null && imagePath != null) {
                String url = (String) imageView.getTag();
                if (imagePath.equals(url)) {
                    imageView.setImageBitmap(bitmap);

                    // Only freshly loaded bitmaps fade in over 200 ms.
                    if (!isExistInCache) {
                        AlphaAnimation animation = new AlphaAnimation(0, 1);
                        animation.setDuration(200);
                        imageView.startAnimation(animation);
                    }
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_select_photo_adapter, parent, false);
            convertView.getLayoutParams().height = imageSize;
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_select_photo_adapter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = getItem(position);
        // Tagged with the path before the load so the callback can detect stale results.
        viewHolder.image.setTag(item.getImagePath());
        cache.loadImage(viewHolder.image, item.getImagePath(), item.getThumbnailPath(), R.drawable.nullimage, imageSize, imageSize, callback);
        return convertView;
    }

    private class ViewHolder {
        ImageView image;
    }
}
