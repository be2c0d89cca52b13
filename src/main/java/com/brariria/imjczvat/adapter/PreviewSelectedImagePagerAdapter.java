package com.brariria.imjczvat.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.activity.SelectImageActivity;
import com.brariria.imjczvat.util.DownloadImageUtil3;
import com.brariria.imjczvat.util.ScreenInfoUtil;
import com.brariria.imjczvat.view.BitmapCache2;
import com.brariria.imjczvat.view.BitmapLruCache;
import com.brariria.imjczvat.view.ImageItem;
import com.brariria.imjczvat.view.TouchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of selected images built on RecyclePagerAdapter. Each page is a zoomable TouchImageView
 * loaded at screen size.
 */
public class PreviewSelectedImagePagerAdapter extends RecyclePagerAdapter {

    private LayoutInflater inflater;
    private List<ImageItem> list;

    private SelectImageActivity mActivity;
    private BitmapCache2 cache;
    private DownloadImageUtil3 downloadImageUtil3;
    private int width;
    private int height;


    /**
     * Screen width and height are read once here and used as the load size for every page.
     */
    public PreviewSelectedImagePagerAdapter(SelectImageActivity activity) {
        inflater = LayoutInflater.from(activity);
        this.list = new ArrayList<ImageItem>();
        cache = BitmapCache2.getInstance();
        downloadImageUtil3          = DownloadImageUtil3.getInstance(activity.getApplicationContext());
        mActivity = activity;
        ScreenInfoUtil screenInfoUtil = ScreenInfoUtil.getInstance(activity);
        width = screenInfoUtil.getScreenWidth();
        height = screenInfoUtil.getScreenHeight();
    }

    public void clear() {
        this.list.clear();
        this.notifyDataSetChanged();
    }


    @Override
    protected View createPageView(View convertView, int position) {

        View view;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root layout params in the XML are not applied.
            view = inflater.inflate(R.layout.item_preview_image_adapter, null);
            holder.image = (TouchImageView) view.findViewById(R.id.iv_preview_image_adapter);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        ImageItem item = getItem(position);
        // The tag records which path this page should show. The callback compares against it, so a
        // late load for a recycled page is dropped.
        holder.image.setTag(item.getImagePath());
        // A recycled page may still carry the previous image's zoom.
        holder.image.resetZoom();

        String cacheKey = null;
        // Without a thumbnail path, the key is built from the image path and the square size
        // reported by mActivity.mAdapter.
        if (TextUtils.isEmpty(item.getThumbnailPath())) {
            int size = mActivity.mAdapter.getImageSize();
            cacheKey = BitmapLruCache.getCacheKey(item.getImagePath(), size, size);
        }
        else {
            cacheKey = item.getThumbnailPath();
        }
        // Web images skip the local cache and the callback, so the tag check and fade-in apply
        // only to local images.
        if (item.isWebImage())
        {
            downloadImageUtil3.setImage(holder.image,item.getImagePath(),R.drawable.edge_shape_transparent,width,height,null);
        }else {
            cache.loadImage(holder.image, item.getImagePath(), null, R.drawable.edge_shape_transparent, cacheKey, width, height, callback);
        }
        return view;
    }

    private BitmapCache2.ImageCallback callback = new BitmapCache2.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, String imagePath, boolean isBmpFromCache) {

            if (bitmap != null && imagePath != null) {
                // only apply if the view still shows this image
                if (imagePath.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);

                    // Fresh loads fade in over 200 ms. Bitmaps from the cache appear at once.
                    if (!isBmpFromCache) {
                        AlphaAnimation aa = new AlphaAnimation(0, 1);
                        aa.setDuration(200);
                        imageView.startAnimation(aa);
                    }
                }
            }
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public ImageItem getItem(int position) {

        return list.get(position);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it change what the pager shows
     * after the next notify.
     */
    public void setList(List<ImageItem> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return list.size();
    }

    private class ViewHolder {

        TouchImageView image;
    }

    /**
     * instantiateItem returns the page View itself, so the key object and the view are the same.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
