/*
 * A root frame that records system window insets, reports the top and bottom sizes to an optional
 * listener, and paints a gradient drawable over the top and bottom inset areas after drawing its
 * children. The drawable is loaded on the first size change, and dispatchDraw sizes both bands
 * from the inherited insets field that setInsets fills.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.nornedex.infomation.R;

public class FrameRootView extends InsettableFrameLayout {
    Drawable background;
    StatusFrameLayout.StatusSizeListener statusSizeListener;

    public FrameRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    boolean drawStatus=false;

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        setInsets(insets);
        if (statusSizeListener != null) {
            statusSizeListener.onInsetsChanged(insets.top, insets.bottom);
        }
        // Returning true marks the insets as consumed, so they are not passed on to children.
        return true;
    }

    public void setDrawStatus(boolean draw) {
        drawStatus = draw;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(background==null) {
            // Loaded once. Before the first size change it stays null and dispatchDraw paints
            // nothing.
            background=getResources().getDrawable(R.drawable.jianbian);
        }
    }

    public void setStatusSizeListem(StatusFrameLayout.StatusSizeListener statusSizeListener) {
        this.statusSizeListener = statusSizeListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The top band is 1.5 times the inset height: a top inset of 60 gives bounds 0..90. It is
        // drawn only after setDrawStatus(true).
        if(drawStatus && background!=null && insets.top>0) {
            background.setBounds(0,0,getWidth(),insets.top+insets.top/2);
            background.draw(canvas);
        }
        if(background!=null && insets.bottom>0) {
            // same gradient, flipped, behind the bottom inset
            background.setBounds(0,0, getWidth(), insets.bottom);
            canvas.save();
            canvas.translate(0,getHeight()-insets.bottom);
            // The 180-degree turn around the band's centre makes the gradient run the opposite way
            // to the top band. This band is drawn whatever drawStatus is set to.
            canvas.rotate(180,getWidth()/2, insets.bottom/2);
            background.draw(canvas);
            canvas.restore();
        }
    }
}
