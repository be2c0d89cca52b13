package com.brariria.imjczvat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container for one list (its first child). Pulling the list down from its top
 * by more than {@link #PULL_DISTANCE_DP} and letting go calls the listener once; further pulls are
 * ignored until {@link #finishRefreshing()}.
 */
public class MyRefreshableView extends LinearLayout {

    private static final int PULL_DISTANCE_DP = 60;
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_REFRESHING = 1;

    private final int touchSlop;
    private final int pullDistance;
    private OnRefreshListener listener;
    private int status = STATUS_IDLE;
    private float downY;
    /** True while the current gesture is a pull handled by this view. */
    private boolean pulling;

    public MyRefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @param id identifies the refreshing list; one view has one list, so the value is not used
     */
    public void setOnRefreshListener(OnRefreshListener listener, int id) {
        this.listener = listener;
    }

    /** Ends the current refresh, so the next pull can start another one. */
    public void finishRefreshing() {
        status = STATUS_IDLE;
        showPull(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // Keeps receiving the gesture when no child took its ACTION_DOWN (e.g. an empty list).
        return true;
    }

    /** Follows one gesture; returns true once it has become a pull. */
    private boolean track(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    if (status == STATUS_REFRESHING || !isListAtTop()) {
                        // Measure from where the list reached its top, not from the first touch.
                        downY = y;
                    } else if (y - downY > touchSlop) {
                        pulling = true;
                    }
                }
                if (pulling) {
                    showPull(y - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    showPull(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && y - downY >= pullDistance
                            && status != STATUS_REFRESHING) {
                        // Set first: the listener may call finishRefreshing() before returning.
                        status = STATUS_REFRESHING;
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                }
                pulling = false;
                break;
            default:
                break;
        }
        return pulling;
    }

    /** True when the first child cannot scroll further up (for a list: top row fully shown). */
    private boolean isListAtTop() {
        View child = getChildAt(0);
        if (child instanceof AbsListView) {
            AbsListView list = (AbsListView) child;
            return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return child == null || !child.canScrollVertically(-1);
    }

    /** Moves the list down by half the pulled distance, as feedback. */
    private void showPull(float distance) {
        View child = getChildAt(0);
        if (child != null) {
            child.setTranslationY(Math.max(0, distance) / 2);
        }
    }
}
