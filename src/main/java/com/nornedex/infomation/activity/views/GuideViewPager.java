/*
 * A ViewPager that guards its child drawing order. The superclass lookup is skipped when there are
 * no children, and an IndexOutOfBoundsException from it is logged, with the plain index i drawn
 * instead.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GuideViewPager extends ViewPager {

    public GuideViewPager(Context context) {
        super(context);
        init(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Empty; both constructors call it, so setup shared by them would go here.
     */
    void init(Context context) {
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Defaults to i, which is returned when the lookup is skipped or throws.
        int idx = i;
        try {
            if (childCount > 0) {
                idx = super.getChildDrawingOrder(childCount, i);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return idx;
    }
}
