/*
 * Turns RecyclerView touches into item taps and long presses. Both touch callbacks feed every
 * event to a GestureDetectorCompat. Its listener finds the child under the touch point and passes
 * that child's ViewHolder to the abstract onItemClick or onItemLongPress. Because
 * onInterceptTouchEvent always returns false, the list keeps its own scrolling and the detector
 * only observes.
 */
package com.nornedex.infomation.activity.views;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class GestureItemTouchListener implements RecyclerView.OnItemTouchListener
{

    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public GestureItemTouchListener(RecyclerView recyclerView)
    {
        // Kept so the inner listener can look up children by touch coordinates.
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(this.recyclerView.getContext(), new GestureTapListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
    {
        // Events are forwarded even though nothing is intercepted, so the detector sees the down
        // and up of a tap that the RecyclerView handles itself.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e)
    {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
        // 当接收到不将touch事件拦截的时候什么都不做
    }

    private class GestureTapListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A tap on empty space or in a gap between children finds no view and triggers no
            // callback, yet is still reported as handled.
            if (childView != null)
            {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
                GestureItemTouchListener.this.onItemClick(viewHolder);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null)
            {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
                GestureItemTouchListener.this.onItemLongPress(viewHolder);
            }
        }
    }

    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder);

    public abstract void onItemLongPress(RecyclerView.ViewHolder viewHolder);
}
