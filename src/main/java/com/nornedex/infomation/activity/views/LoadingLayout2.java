package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * LoadingLayout whose icon and message can be placed with setGravity instead of always centred;
 * the topic pages put them at the top, under their header.
 */
public class LoadingLayout2 extends LoadingLayout {

    public LoadingLayout2(Context context) {
        super(context);
    }

    public LoadingLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Where the icon and message sit inside the layout. A gravity without a horizontal part (such
     * as Gravity.TOP) keeps them centred horizontally.
     */
    public void setGravity(int gravity) {
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.CENTER_HORIZONTAL;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.CENTER_VERTICAL;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentBox.getLayoutParams();
        params.gravity = gravity;
        contentBox.setLayoutParams(params);
    }

    /** = {@link #show()} */
    public void showLayout() {
        show();
    }

    /** = {@link #hide()} */
    public void hideLayout() {
        hide();
    }
}
