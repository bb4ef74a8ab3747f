package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that keeps the last window insets it was given, for subclasses to lay out or draw
 * around the system bars.
 */
public class InsettableFrameLayout extends FrameLayout implements InsetsAware {

    /**
     * The last insets passed to setInsets; all zero until then.
     */
    protected Rect insets = new Rect();

    public InsettableFrameLayout(Context context) {
        super(context);
    }

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsettableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Copies the values, so the caller may reuse its Rect. The view is redrawn, since subclasses
     * draw within the insets.
     */
    @Override
    public void setInsets(Rect insets) {
        this.insets.set(insets);
        invalidate();
    }
}
