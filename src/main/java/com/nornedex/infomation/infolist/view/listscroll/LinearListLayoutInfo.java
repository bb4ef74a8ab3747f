/*
 * Answers ListLayoutInfo queries for a RecyclerView laid out by a LinearLayoutManager, passing
 * child lookups and visible-position queries to those two objects.
 */
package com.nornedex.infomation.infolist.view.listscroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearListLayoutInfo implements ListLayoutInfo {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public LinearListLayoutInfo(LinearLayoutManager layoutManager, RecyclerView recyclerView) {

        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    /**
     * Indexes only the children currently attached, so 0 is the topmost laid-out view, not adapter
     * position 0.
     */
    @Override
    public View getChildAt(int position) {
        return layoutManager.getChildAt(position);
    }

    @Override
    public int indexOfChild(View view) {
        return recyclerView.indexOfChild(view);
    }

    @Override
    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    /**
     * Returns an adapter position, unlike the child indices above; the manager reports
     * RecyclerView.NO_POSITION when nothing is visible.
     */
    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }
}
