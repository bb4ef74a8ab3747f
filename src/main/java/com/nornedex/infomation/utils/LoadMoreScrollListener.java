package com.nornedex.infomation.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener of the paged lists: passes the scroll events on and tells when the list reaches
 * its top or its last item (the cue to load the next page) and when the scroll direction turns.
 * The edge events come once per arrival: onScrollToBottom again only after the list left the bottom
 * or got more items.
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    /** Set by the comment panel to the hash of its list; kept for whoever reads it. */
    public static String tag;

    public interface ScrollCallback {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        /** currentState is the list's scroll state (RecyclerView.SCROLL_STATE_*). */
        void onScrolled(int currentState, RecyclerView recyclerView, int dx, int dy);

        void onScrollToTop();

        void onScrollToBottom();

        /**
         * The direction turned: scrollingUp when the content moves down (the user goes back toward
         * the top), scrollingDown when it moves up (toward the end).
         */
        void onScrollDirectionChanged(boolean scrollingUp, boolean scrollingDown);
    }

    private final ScrollCallback callback;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private int direction = 0;
    private boolean atTop = true;
    private boolean atBottom = false;
    private int bottomItemCount = -1;

    public LoadMoreScrollListener(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        scrollState = newState;
        if (callback != null) {
            callback.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (callback == null) {
            return;
        }
        callback.onScrolled(scrollState, recyclerView, dx, dy);

        if (dy != 0) {
            int newDirection = dy > 0 ? 1 : -1;
            if (newDirection != direction) {
                direction = newDirection;
                callback.onScrollDirectionChanged(dy < 0, dy > 0);
            }
        }

        boolean top = !recyclerView.canScrollVertically(-1);
        if (top && !atTop && dy < 0) {
            callback.onScrollToTop();
        }
        atTop = top;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int itemCount = layoutManager != null ? layoutManager.getItemCount() : 0;
        boolean bottom = itemCount > 0 && isLastItemVisible(recyclerView, layoutManager, itemCount);
        if (bottom && dy > 0 && (!atBottom || itemCount != bottomItemCount)) {
            bottomItemCount = itemCount;
            callback.onScrollToBottom();
        }
        atBottom = bottom;
    }

    private static boolean isLastItemVisible(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, int itemCount) {
        int last = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            for (int position : positions) {
                last = Math.max(last, position);
            }
        } else {
            return !recyclerView.canScrollVertically(1);
        }
        return last >= itemCount - 1;
    }
}
