/*
 * A ViewPager that clips its drawing to a rounded rectangle of 8 dp radius. Through reflection,
 * init also swaps the pager's private scroller for a FixedDurationScroller. draw rebuilds the
 * rounded path on each pass from the current scroll position, and setHasClipping turns the clip
 * off or on and redraws.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.nornedex.infomation.activity.views.fadepage.FixedDurationScroller;
import com.nornedex.infomation.utils.DensityUtils2;

import java.lang.reflect.Field;

public class RoundViewPager extends ViewPager {
    public RoundViewPager(Context context) {
        super(context);
        init();
    }

    public RoundViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // Hardware-accelerated canvases do not support clipPath before API 18, so the view is put
        // on a software layer on API 11 to 17 only.
        setSoftwareLayer(RoundViewPager.this);
        cornerRadius = DensityUtils2.dpToPx(8);
        try {
            Field mScroller = null;
            // If the field is missing or cannot be set, the stack trace is printed and the pager
            // keeps its own scroller. The scroller field may then be null.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            scroller = new FixedDurationScroller(getContext());
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    FixedDurationScroller scroller;
    private Path clipPath = new Path();
    private RectF clipRect = new RectF();
    /**
     * Field initializers run right after the ViewPager constructor and before init, so init's 8 dp
     * value replaces this 0.
     */
    int cornerRadius = 0;
    boolean clipping = true;

    @Override
    public void draw(Canvas canvas) {
        if (clipping) {
            if ( cornerRadius > 0) {
                clipPath.reset();
                canvas.save();

                // The canvas is in scrolled content coordinates, so the clip is offset by the
                // scroll. On the second page of a 1000 px wide pager it spans x 1000 to 2000, over
                // the visible area.
                clipRect.set(getScrollX(), getScrollY(),
                        getScrollX() + getRight() - getLeft(),
                        getScrollY() + getBottom() - getTop());

                clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);

                canvas.save();
                canvas.clipPath(clipPath);
                super.draw(canvas);
                canvas.restore();
                canvas.restore();
                // Returning here skips the unclipped draw below.
                return;
            }
        }
        super.draw(canvas);
    }



    public static void setSoftwareLayer(View view){
        if (android.os.Build.VERSION.SDK_INT < 18 && android.os.Build.VERSION.SDK_INT >= 11) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * invalidate makes the change show on the next frame.
     */
    public void setHasClipping(final boolean clipping) {
       this.clipping = clipping;
        invalidate();
    }
}
