package com.brariria.imjczvat.view;

/**
 * Called by {@link MyRefreshableView} when the user pulls its list down past the threshold.
 */
public interface OnRefreshListener {

    void onRefresh();
}
