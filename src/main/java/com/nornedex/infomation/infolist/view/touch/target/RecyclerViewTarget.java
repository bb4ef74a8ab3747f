/*
 * Adapts a support-library RecyclerView to the over-scroll decorator. The decorator gets the view
 * to shift and asks whether the list sits at its top or bottom edge, where over-scrolling may
 * begin.
 */
package com.nornedex.infomation.infolist.view.touch.target;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

// The library's own RecyclerViewOverScrollDecorAdapter takes an androidx RecyclerView; this app uses the support one.
public class RecyclerViewTarget implements IOverScrollDecoratorAdapter {

    private final RecyclerView recyclerView;

    public RecyclerViewTarget(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public View getView() {
        return recyclerView;
    }

    @Override
    public boolean isInAbsoluteStart() {
        // -1 asks about scrolling upward, so false from canScrollVertically means the list is
        // already at its first pixel.
        return !recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean isInAbsoluteEnd() {
        return !recyclerView.canScrollVertically(1);
    }
}
