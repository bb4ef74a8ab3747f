/*
 * A RecyclerView that adds up every scroll delta reported to its own OnScrollListener and passes
 * the running vertical total to a ScrollListener. scrollTo is turned into a relative scrollBy
 * based on those totals.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ScrollListenerRecyclerView extends RecyclerView {

    /**
     * Running sums of each dx and dy given to onScrolled since construction.
     */
    private int totalDx = 0;
    private int totalDy = 0;
    private ScrollListener scrollListener = null;

    public ScrollListenerRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public ScrollListenerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public ScrollListenerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }


    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // RecyclerView does not move its content for an absolute scrollTo, so the difference is
        // scrolled instead. At totalDy 500, scrollTo(0, 200) scrolls by -300.
        scrollBy(x - totalDx, y - totalDy);
    }

    private void initScrollListener(){

        addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                totalDx += dx;
                totalDy += dy;
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener != null) {
                    // Only the vertical total is reported; totalDx is only used by scrollTo.
                    scrollListener.onOffsetChanged(totalDy);
                }

            }
        });
    }

    public void setRecyclerScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onOffsetChanged(int offset);
    }

}
