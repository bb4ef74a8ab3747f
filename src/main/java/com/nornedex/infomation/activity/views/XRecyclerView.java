/*
 * A RecyclerView that logs the action of each intercepted and handled touch event under the tag
 * "smooth" and otherwise keeps the standard behaviour. A listener of the empty
 * OnDispatchTouchEventListener type can be stored through setOnDispatchTouchEventListem.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class XRecyclerView extends RecyclerView {
    private OnDispatchTouchEventListener touchListener;


    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDispatchTouchEventListem(OnDispatchTouchEventListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // getAction() is logged raw, so for multi-touch events the number can include
        // pointer-index bits, not only the action code.
        Log.d("smooth","XRecyclerView=onInterceptTouchEvent,acton="+e.getAction());
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Log.d("smooth","XRecyclerView=onTouchEvent,acton="+e.getAction());
        return super.onTouchEvent(e);
    }


    public interface OnDispatchTouchEventListener {

    }
}
