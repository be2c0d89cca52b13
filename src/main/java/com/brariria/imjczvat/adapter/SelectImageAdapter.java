/*
 * Backs a three-column image picker grid. Items are appended through addItem, and each cell is a
 * square of imageSize loaded by DownloadImageUtil3 for web images or by BitmapCache2 for local
 * paths with thumbnails. Tapping a cell toggles its item in selectedList, capped by the activity's
 * maxNum, and reports each change through the activity's setBtnState. Views are recycled through
 * ViewHolder, so every bind rewrites the image tag and the selected look.
 */
package com.brariria.imjczvat.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.activity.SelectImageActivity;
import com.brariria.imjczvat.util.DownloadImageUtil3;
import com.brariria.imjczvat.util.ScreenInfoUtil;
import com.brariria.imjczvat.view.BitmapCache2;
import com.brariria.imjczvat.view.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class SelectImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private SelectImageActivity mActivity;
    private List<ImageItem> list;
    private BitmapCache2 cache;

    private DownloadImageUtil3 downloadImageUtil3;

    /**
     * Cell edge in pixels: screen width minus four 10dp gaps, divided by three and truncated. For
     * example, with a 1080 px screen and a converted gap of 30, (1080 - 120) / 3 = 320.
     */
    private int imageSize;

    /**
     * Picked items, tested with contains and remove, so they match by equals; clear() leaves this
     * list untouched.
     */
    private ArrayList<ImageItem> selectedList;

    public SelectImageAdapter(SelectImageActivity mActivity) {
        this.mActivity = mActivity;
        inflater = LayoutInflater.from(mActivity);
        list = new ArrayList<>();
        selectedList = new ArrayList<>();
        cache = BitmapCache2.getInstance();
        downloadImageUtil3 = DownloadImageUtil3.getInstance(mActivity.getApplicationContext());
        ScreenInfoUtil screenInfoUtil = ScreenInfoUtil.getInstance(mActivity.getApplicationContext());
        imageSize = (screenInfoUtil.getScreenWidth() - 4 * screenInfoUtil.transformationDpToPixels(10f)) / 3;
    }

    /**
     * Does not notify observers, so the grid shows new items only after notifyDataSetChanged.
     */
    public void addItem(ImageItem item) {
        list.add(item);
    }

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

    /**
     * Returns the adapter's own list rather than a copy, so caller edits change what the grid
     * shows.
     */
    public List<ImageItem> getList() {
        return list;
    }

    public ArrayList<ImageItem> getSelectedList() {
        return selectedList;
    }

    /**
     * Runs when BitmapCache2 delivers a bitmap for a local image.
     */
    private BitmapCache2.ImageCallback callback = new BitmapCache2.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, String imagePath, boolean isExistInCache) {
            if (bitmap != null && imagePath != null) {
                String url = (String) imageView.getTag();
                // getView tags the ImageView with its current path before loading, so a result for
                // a path the recycled view no longer shows is dropped.
                if (imagePath.equals(url)) {
                    imageView.setImageBitmap(bitmap);

                    // Fades in only bitmaps that were not already cached, so cached images appear
                    // at once.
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
            convertView = inflater.inflate(R.layout.item_select_image_adapter, parent, false);
            // Forces the row height to the computed edge so cells come out square.
            convertView.getLayoutParams().height = imageSize;
            viewHolder.layout = convertView.findViewById(R.id.rl_select_image_adapter_layout);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_select_image_adapter);
            viewHolder.mask = (ImageView) convertView.findViewById(R.id.iv_select_image_adapter_mask);
            viewHolder.checkbox = (ImageView) convertView.findViewById(R.id.iv_select_image_adapter_checkbox);
            // The listener is attached once per inflated view and finds its row through the holder
            // stored in the layout's tag.
            viewHolder.layout.setOnClickListener(onClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on every bind because a recycled view can now stand for a different row.
        viewHolder.position = position;
        ImageItem item = getItem(position);
        // Must be set before either load call so the callback's path check sees the new path.
        viewHolder.image.setTag(item.getImagePath());
        if (item.isWebImage()) {
            downloadImageUtil3.setImage(viewHolder.image, item.getImagePath(), R.drawable.edge_shape_transparent, imageSize, imageSize, null);
        } else {
            cache.loadImage(viewHolder.image, item.getImagePath(), item.getThumbnailPath(), R.drawable.edge_shape_transparent, imageSize, imageSize, callback);
        }
        viewHolder.layout.setTag(viewHolder);
        // Both states are set on every bind; otherwise a recycled view would keep the previous
        // row's checkmark.
        if (selectedList.contains(item)) {
            viewHolder.mask.setSelected(true);
            viewHolder.checkbox.setSelected(true);
        } else {
            viewHolder.mask.setSelected(false);
            viewHolder.checkbox.setSelected(false);
        }
        return convertView;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            int position = viewHolder.position;
            ImageItem item = getItem(position);
            if (selectedList.contains(item)) {
                selectedList.remove(item);
                viewHolder.mask.setSelected(false);
                viewHolder.checkbox.setSelected(false);
            } else {
                // At the limit a new pick is ignored, and setBtnState is not called.
                if (selectedList.size() >= mActivity.maxNum) {
                    return;
                }
                selectedList.add(item);
                viewHolder.mask.setSelected(true);
                viewHolder.checkbox.setSelected(true);
            }
            mActivity.setBtnState();
        }
    };

    private class ViewHolder {
        View layout;
        ImageView image;
        ImageView mask;
        ImageView checkbox;

        int position;
    }
}
