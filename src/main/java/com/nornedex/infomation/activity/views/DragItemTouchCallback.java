/*
 * Lets an ItemTouchHelper reorder PublishAdapter items by dragging only. Grid layouts allow moves
 * in all four directions, other layouts only up and down, and swiping is disabled. Each move asks
 * the adapter whether the target position is removable before calling moveItem. The dragged view
 * grows to 1.1 scale while selected and returns to 1.0 when released. Long-press dragging is off,
 * so dragging begins only when ItemTouchHelper.startDrag is called.
 */
package com.nornedex.infomation.activity.views;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.nornedex.infomation.activity.adapters.PublishAdapter;

public class DragItemTouchCallback extends ItemTouchHelper.Callback {
    private PublishAdapter adapter;

    public DragItemTouchCallback(PublishAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        final int dragFlags;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        else
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPos = viewHolder.getAdapterPosition();
        int toPos = target.getAdapterPosition();

        // Returning false leaves the list unchanged, so a dragged item never takes a position the
        // adapter reports as not removable.
        if (!adapter.isRemovable(toPos))
            return false;

        adapter.moveItem(fromPos, toPos);
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state, which here can only be a drag because the swipe flags are 0,
        // enlarges the view over 50 ms; clearView reverses it.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
            viewHolder.itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(50).start();

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(50).start();
    }
}
