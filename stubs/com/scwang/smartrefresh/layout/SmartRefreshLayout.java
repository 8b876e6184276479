/*
 * Stand-in for SmartRefreshLayout (the library is not served here as a jar): a layout round one child where a pull
 * down with the child at its top refreshes and a pull up with the child at its bottom loads more.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Draws no header or footer and never moves the child while pulling, unlike SmartRefreshLayout,
 * which shows and animates both.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private boolean enableRefresh = true, enableLoadMore = true, refreshing, loading;
    private OnRefreshLoadMoreListener refreshListener, loadMoreListener;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /**
     * Takes the combined listener, where the library's setOnRefreshListener takes an
     * OnRefreshListener and setOnLoadMoreListener takes an OnLoadMoreListener.
     */
    public void setOnRefreshListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnRefreshLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishLoadMore() {
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull(ev.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            int pull = pull(ev.getY() - downY);
            if (pull > 0) {
                refreshing = true;
                refreshListener.onRefresh(this);
            } else if (pull < 0) {
                loading = true;
                loadMoreListener.onLoadMore(this);
            }
        }
        return true;
    }

    /**
     * 1: a pull down that refreshes, -1: a pull up that loads more, 0: neither.
     */
    private int pull(float dy) {
        if (dy > touchSlop && enableRefresh && !refreshing && refreshListener != null
                && !getChildAt(0).canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && enableLoadMore && !loading && loadMoreListener != null
                && !getChildAt(0).canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }
}
