package com.nornedex.infomation.home.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that the user cannot swipe: pages change only through setCurrentItem (the home tabs).
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never intercepts, so touches always reach the page's own views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Touches that no page view took are dropped instead of starting a drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
