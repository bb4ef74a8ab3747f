/*
 * Paints a white band across the top system inset underneath the children, and, when drawStatus is
 * set, draws the jianbian drawable over the children's top edge. The inset height comes from
 * lastInsets, which is inherited from ExCoordinatorLayout, so neither layer appears until that
 * field holds a positive top inset. The drawable is loaded on the first size change. Every touch
 * that reaches this layout's onTouchEvent is consumed.
 */
package com.nornedex.infomation.activity.views.exdesign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nornedex.infomation.R;

public class StatusBarCoordinatorLayout extends ExCoordinatorLayout {

    boolean drawStatus = false;

    Drawable gradientDrawable;

    Paint statusBarPaint = new Paint();

     boolean statusBarEnabled = true;

    public StatusBarCoordinatorLayout(Context context) {
        super(context);

        initPaint();
    }

    public StatusBarCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public StatusBarCoordinatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }


    public void setDrawStatus(boolean drawStatus) {
        this.drawStatus = drawStatus;
    }

    void initPaint() {
        statusBarPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Because the drawable is loaded here, no gradient can be drawn before the first layout
        // pass.
        if (gradientDrawable == null)
            gradientDrawable = getResources().getDrawable(R.drawable.jianbian);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Drawing before super.dispatchDraw puts the white band beneath all children.
        if (statusBarEnabled && lastInsets != null && lastInsets.getSystemWindowInsetTop() > 0) {
            int statusBarHeight = lastInsets.getSystemWindowInsetTop();
            canvas.drawRect(0f, 0f, getWidth(), statusBarHeight, statusBarPaint);
        }

        super.dispatchDraw(canvas);

        if (drawStatus && gradientDrawable != null && lastInsets != null) {
            int MeasuredHeight = lastInsets.getSystemWindowInsetTop();
            boolean shouldDraw = (lastInsets != null && lastInsets.getSystemWindowInsetTop() > 0);

            if (shouldDraw) {
                // The gradient is 1.5 times the inset height; for example, a 60px inset gives
                // bounds 90px tall.
                gradientDrawable.setBounds(0, 0, getWidth(), MeasuredHeight + MeasuredHeight / 2);
                gradientDrawable.draw(canvas);
            }
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true claims every touch that reaches this view, so the event is not passed
        // back up to the parent.
        return true;
    }
}
