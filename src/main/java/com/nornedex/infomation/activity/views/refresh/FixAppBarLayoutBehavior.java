/*
 * Stops a fling on the scrolling view once the app bar is already fully expanded or fully
 * collapsed. Both nested-scroll callbacks let the superclass move the app bar first and only then
 * run the edge check, so the check sees the offset after this step.
 */
package com.nornedex.infomation.activity.views.refresh;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior
{
    public FixAppBarLayoutBehavior()
    {
        super();
    }
    
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type)
    {
        
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // dyUnconsumed is the part of the scroll the target could not use itself, so its sign
        // gives the direction still pushing against the app bar.
        stopFlingAtEdge(dyUnconsumed,child,target,type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type)
    {
      
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        this.stopFlingAtEdge(dy,child,target,type);
    }
    
    // Stops a non-touch (fling) nested scroll once the app bar has reached its top or bottom edge
    private void stopFlingAtEdge(int  dy, AppBarLayout child, View target, int type)
    {
        if ((type == 1))
        {
          // The offset is 0 when the app bar is fully expanded and minus the total scroll range
          // when fully collapsed. With a range of 150 px, dy -20 at offset 0 or dy 20 at offset
          // -150 stops the fling.
          int offset = this.getTopAndBottomOffset();
          if (((dy < 0) && (offset == 0)) || ((dy > 0)
               && (offset == -child.getTotalScrollRange())))
          {
              ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
          }
        }
    }
    
}
