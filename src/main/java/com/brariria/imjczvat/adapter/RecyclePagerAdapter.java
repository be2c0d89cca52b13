package com.brariria.imjczvat.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 *  把PagerAdapter.instantiateItem方法中对View的创建解耦为createPageView方法，并复用已销毁页面的View。
 */
public abstract class RecyclePagerAdapter extends PagerAdapter  {

    /**
     * Live page views by position. The pool holds removed views waiting for reuse.
     */
    private SparseArray<View> mPageViews = new SparseArray<View>();
    private List<View> mPageViewPool = new ArrayList<View>();

    /**
     * Takes the first pooled view. It returns null when the pool is empty, which tells
     * createPageView to inflate a new one.
     */
    private View pullViewFromPool() {
        View viewPoll = null;
        for (View view : mPageViewPool) {
            viewPoll = view;
            break;
        }
        if (viewPoll != null) {
            mPageViewPool.remove(viewPoll);
        }
        return viewPoll;
    }

    private void pushViewToPool(View view) {
        // Keeps one view from being pooled twice and then handed to two pages.
        if (!mPageViewPool.contains(view)) {
            mPageViewPool.add(view);
        }
    }

    /*
     * 实现类需要根据position和convertView参数创建需要的页面。
     * 和标准的PageAdapter不同，这里不允许返回null的View。
     */
    protected abstract View createPageView(View convertView, int position);
    
    /**
     * 在PagerAdapter#instantiateItem方法中，使用方会使用该方法获取position对应的实体对象，而不是用Java标准的Adapter接口。
     * @return 该指针不定义为ItemT数据类型，是为了避免如ImageView, TextView等控件类型不适用泛型的问题。
     */
    public abstract <T> T getItem(int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks up by position, not by object. The entry stays in mPageViews until instantiateItem
        // overwrites that position.
        View view = mPageViews.get(position);
        pushViewToPool(view);
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View viewPoll = pullViewFromPool();
        // The result must not be null, because it is added to the container and stored.
        View view = createPageView(viewPoll, position);
        mPageViews.put(position, view);
        container.addView(view);
        return view;
    }
}
