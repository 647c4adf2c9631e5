// Stand-in for canyinghao's CanRefresh CanRefreshLayout: a layout around a list that asks for a
// refresh when the list is pulled down at its top and for more when it is scrolled to its end.
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class CanRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    /** The view that scrolls: the AbsListView child, or else the first child. */
    private View content;
    /** Pull distance that asks for a refresh. */
    private final float refreshDistance;
    private final int touchSlop;
    private float downY;
    /** Where the finger was when the content reached its top, or -1 while it is not there. */
    private float pullStartY = -1;
    /** Set while the user drags the content up, so that only the user's scrolling loads more. */
    private boolean scrollingUp;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshDistance = 60 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildCount() > 0 ? getChildAt(0) : null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                content = getChildAt(i);
                break;
            }
        }
        if (content != null) {
            // A list reports each scroll step (fling included) here; its OnScrollListener stays free for the app.
            content.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    checkLoadMore();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        boolean atTop = !content.canScrollVertically(-1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrollingUp = false;
                downY = y;
                pullStartY = atTop ? y : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!atTop) {
                    pullStartY = -1;
                } else if (pullStartY < 0) {
                    pullStartY = y;
                }
                if (y < downY - touchSlop) {
                    scrollingUp = true;
                    checkLoadMore();
                }
                // the content follows half the pull, as a sign of it
                content.setTranslationY(canRefresh() && pullStartY >= 0 ? Math.max(0, (y - pullStartY) / 2) : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && canRefresh() && pullStartY >= 0 && y - pullStartY >= refreshDistance) {
                    refreshing = true;
                    onRefreshListener.onRefresh();
                }
                pullStartY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canRefresh() {
        return refreshEnabled && !refreshing && onRefreshListener != null;
    }

    /** Loads more once the user's scrolling has brought the content to its end. */
    private void checkLoadMore() {
        if (scrollingUp && loadMoreEnabled && !loadingMore && onLoadMoreListener != null && !content.canScrollVertically(1)) {
            scrollingUp = false;
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /** Ends a refresh, so that the next pull asks again. */
    public void refreshComplete() {
        refreshing = false;
    }

    /** Ends a load, so that reaching the end asks again. */
    public void loadMoreComplete() {
        loadingMore = false;
    }
}
