/*
 * TextView that can paint a drawable behind its text, filling it from the left by the fraction in
 * progress and tilting it slightly. Four inset dimensions read from XML attributes shrink the area
 * the drawable fills. The drawable is loaded at the first layout. resetAnimation cancels any
 * animator and sets progress to 0, which hides the drawable, and it also runs on detach.
 */
package com.nornedex.infomation.activity.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nornedex.infomation.R;

public class TabAninationView extends TextView{

    Drawable fluorescentDrawable;

    public TabAninationView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public TabAninationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TabAninationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    int insetLeft;
    int insetRight;
    int insetTop;
    int insetBottom;
    /**
     * Without attributes all insets stay 0. Indexes 0 to 3 of the styleable are read as left,
     * right, top and bottom, and each dimension is truncated to whole pixels.
     */
    void readAttributes(Context context, AttributeSet attrs){
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabAninationView);

            insetLeft = (int) typedArray.getDimension(0, 0);
            insetRight =(int) typedArray.getDimension(1, 0);
            insetTop =(int) typedArray.getDimension(2, 0);
            insetBottom =(int) typedArray.getDimension(3, 0);

            typedArray.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Loaded once at the first layout, so any draw before that shows only the text.
        if (fluorescentDrawable == null)
            fluorescentDrawable = getContext().getResources().getDrawable(R.drawable.fluorescent);
    }

    ValueAnimator animator;
    float progress = 0f;

    @Override
    protected void onDraw(Canvas canvas) {
        // A progress of 0 or less skips the drawable and draws only the text.
        if (fluorescentDrawable != null && progress > 0) {
            int l = insetLeft;
            int r = insetRight;
            int t = insetTop;
            int b = insetBottom;
            int width = getWidth() - l - r; //内部宽和高
            int height = getHeight() - t - b;

            canvas.save();
            // The canvas turns 3 degrees counterclockwise around the middle of the filled part:
            // width 100, progress 0.5 and l 10 put the pivot at x = 35.
            canvas.rotate(-3f, (int) (width * progress)/2 + l, getHeight() /2 + t );
            // The right edge is l + width × progress: width 100, l 10 and progress 0.5 give 60.
            fluorescentDrawable.setBounds(l, t, l + (int) (width * progress), t+ height);
            fluorescentDrawable.draw(canvas);
            canvas.restore();
        }
        // The text is drawn after the drawable, so it sits on top of it.
        super.onDraw(canvas);
    }

    public void resetAnimation() {
        if (animator != null){
            animator.cancel();
            animator = null;
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting on detach cancels any running animator and drops progress, so a reattached
        // view starts with no drawable painted.
        resetAnimation();
    }
}
