/*
 * Adds load-more-on-scroll to list fragments. As a scroll listener, it remembers how far the list
 * is visible. When scrolling stops with the last adapter item shown, it calls the subclass's
 * loadMore unless loading or loadEnd is set. Subclasses set those flags around their own requests.
 */
package com.brariria.imjczvat.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

/**
 * @Description 上拉加载
 */

public abstract class BaseListUpPushLoadFragment extends BaseFragment implements AbsListView.OnScrollListener {

    protected int pageSize = 10;
    /**
     * 是否数据已全部加载完成
     */
    protected boolean loadEnd;
    /**
     * 是否正在加载数据
     */
    protected boolean loading;
    /**
     * 正在加载数据布局
     */
    private View loadingLL;
    /**
     * 数据已全部加载完成布局
     */
    private View loadEndLL;
    /**
     * 没有数据布局
     */
    private View noDataLL;

    /**
     * 当前可视的最后一个item
     */
    private int lastItem;


    private ListView mListView;



    protected abstract void loadMore();

    /**
     * <p>方法说明:获取 pageSize</p>
     * @return int
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * <p>方法说明:是否已加载最后一项</p>
     * @param loadEnd
     */
    public void setLoadEnd(boolean loadEnd) {
        this.loadEnd = loadEnd;
    }

    /**
     * <p>方法说明:设置 pageSize</p>
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the last visible position. For example, a first visible item of 5 with 10
        // visible gives 15, which equals an adapter count of 15 when the end is on screen.
        lastItem = firstVisibleItem + visibleItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Checked only when scrolling becomes IDLE, so a fling past the end asks for one load
        // rather than one per scroll frame.
        if (lastItem == view.getAdapter().getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (!loading && !loadEnd)
                loadMore();
        }
    }
}
