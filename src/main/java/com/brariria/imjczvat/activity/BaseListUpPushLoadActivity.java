/*
 * Adds a load-more footer to a ListView and triggers paging when the user stops scrolling at the
 * bottom. A subclass calls setupLoadFooter or attachLoadFooter after its content view is set, and
 * then drives the footer with setLoadState. The isLoading and loadEnd flags gate onLoadMore so it
 * is not called again during a load or after the last page.
 */
package com.brariria.imjczvat.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.util.Li;

/**
 * listView上拉加载 Activity
 * 
 * 加载控件必须include ll_no_data
 */
public abstract class BaseListUpPushLoadActivity extends BaseActivity implements OnScrollListener {

	private ListView mListView;
	/** 无任何信息控件 */
	private View noDataLL;
	/** 加载更多控件 */
	private View loadingLL;
	/** 加载完成控件 */
	private View loadEndLL;

	protected boolean isLoading;
	private boolean loadEnd;

	/**
	 * 设置加载状态
	 * 
	 * @param state
	 *            0:正常 可加载；1：加载中；2：加载完成 无数据;
	 */
	protected void setLoadState(int state) {
		if (loadingLL == null || loadEndLL == null) {
			Li.i("加载布局异常");
			return;
		}
		switch (state) {
		case 0:
			isLoading = false;
			loadEnd = false;
			setViewVisibility(loadingLL, View.GONE);
			setLoadEndVisible(false);
			break;
		case 1:
			isLoading = true;
			setViewVisibility(loadingLL, View.VISIBLE);
			setLoadEndVisible(false);
			break;
		case 2:
			isLoading = false;
			loadEnd = true;
			setViewVisibility(loadingLL, View.GONE);
			setLoadEndVisible(true);
			break;
		}
	}

	/**
	 * 设置 加载状态
	 * 
	 * @param listView
	 */
	protected void setupLoadFooter(ListView listView) {
		attachLoadFooter(listView, R.id.ll_no_data, R.layout.layout_loading, true);
	}

	/**
	 * noDataResId is found in the activity layout and the footer is inflated with the list as
	 * parent but not attached, then added as a footer. The scroll listener is set only when
	 * isLoadMoreEnable is true, so otherwise onLoadMore is never triggered.
	 */
	protected void attachLoadFooter(ListView listView, int noDataResId, int loadingLayoutResId, boolean isLoadMoreEnable) {
		this.mListView = listView;
		noDataLL = findViewById(noDataResId);
		View loadMoreView = getLayoutInflater().inflate(loadingLayoutResId, listView, false);
		loadingLL = loadMoreView.findViewById(R.id.ll_loading);
		loadEndLL = loadMoreView.findViewById(R.id.ll_load_end);
		setLoadState(0);
		listView.addFooterView(loadMoreView);
		if (isLoadMoreEnable)
			listView.setOnScrollListener(this);
	}

	protected void setLoadEndVisible(boolean show) {
		if (loadEndLL == null)
			return;
		setViewVisibility(loadEndLL, show ? View.VISIBLE : View.GONE);
	}

	private int lastItem;

	/**
	 * 加载更多
	 */
	protected abstract void onLoadMore();

	// 记录最后一个可见条目的位置
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// lastItem is one past the last visible position. Example: first visible 10 with 8 rows on
		// screen gives 18.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once a footer is added, the list's adapter count includes it. Example: 20 rows plus the
		// footer gives 21, which matches lastItem only when the footer row is on screen.
		if (lastItem == mListView.getAdapter().getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading && !loadEnd) {
			onLoadMore();
		}
	}

}
