/*
 * Extends RecyclerView so an outside TouchInterceptor sees every touch event before normal
 * dispatch. When intercept returns true the event counts as handled, and neither the list nor its
 * children receive it.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class StickRecycleView extends RecyclerView {
    public StickRecycleView(Context context) {
        super(context);
    }

    public StickRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(touchInterceptor != null){
            if(touchInterceptor.intercept(this, ev))
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface TouchInterceptor{
        public boolean intercept(RecyclerView recyclerView, MotionEvent e);
    }


    /**
     * Null by default, which leaves dispatch unchanged; each call to setOnDispatchTouchEvent
     * replaces the previous interceptor.
     */
    public TouchInterceptor touchInterceptor;

    public void setOnDispatchTouchEvent(TouchInterceptor touchInterceptor){
        this.touchInterceptor = touchInterceptor;
    }


}
