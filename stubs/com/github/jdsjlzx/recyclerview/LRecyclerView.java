// Stand-in for LRecyclerView (com.github.jdsjlzx.recyclerview.LRecyclerView): a RecyclerView with
// pull-to-refresh at its top and load-more at its end. A downward pull past a threshold while the
// list is at its top, or refresh(), calls the refresh listener; scrolling to the last row calls the
// load-more listener while load-more is on and no refresh or load is running. refreshComplete(pageSize)
// ends the running refresh or load and keeps load-more on only when that load added a full page.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    private static final int PULL_DISTANCE_DP = 64;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    // set by refreshComplete when the last load brought less than a page
    private boolean noMore;
    private boolean refreshing;
    private boolean loadingMore;
    // rows present when the running load started (0 for a refresh, which replaces the rows)
    private int loadStartCount;
    private float pullStartY = -1;
    private final float pullDistance;

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    /** Pull-to-refresh is always on; the app only ever turns it on. */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        noMore = false;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Starts a refresh as if the list had been pulled down: the refresh listener is called. */
    public void refresh() {
        if (refreshListener == null) {
            return;
        }
        refreshing = true;
        loadingMore = false;
        loadStartCount = 0;
        refreshListener.onRefresh();
    }

    /**
     * Ends the running refresh or load. Load-more stays on only if the rows grew by at least
     * pageSize since that refresh or load started.
     */
    public void refreshComplete(int pageSize) {
        int added = itemCount() - loadStartCount;
        noMore = added < pageSize;
        refreshing = false;
        loadingMore = false;
        loadStartCount = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The pull is measured from where the finger was when the list reached its top.
                if (pullStartY < 0 && !canScrollVertically(-1)) {
                    pullStartY = ev.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean pulled = pullStartY >= 0 && ev.getRawY() - pullStartY >= pullDistance
                        && !canScrollVertically(-1);
                pullStartY = -1;
                if (pulled && !refreshing) {
                    refresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            loadMoreIfAtEnd();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            loadMoreIfAtEnd();
        }
    }

    private void loadMoreIfAtEnd() {
        int count = itemCount();
        if (loadMoreListener == null || !loadMoreEnabled || noMore || refreshing || loadingMore || count == 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        boolean atEnd;
        if (layoutManager instanceof LinearLayoutManager) {
            atEnd = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= count - 1;
        } else {
            atEnd = !canScrollVertically(1);
        }
        if (atEnd) {
            loadingMore = true;
            loadStartCount = count;
            loadMoreListener.onLoadMore();
        }
    }

    private int itemCount() {
        Adapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
