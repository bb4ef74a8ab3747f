/*
 * A FrameLayout that each constructor makes fully transparent and scaled to zero. It stays
 * invisible until other code sets its alpha and scale back.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SideLayout extends FrameLayout {
    public SideLayout(Context context) {
        super(context);
        resetTransform();
    }

    public SideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetTransform();
    }

    public SideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetTransform();
    }

    void resetTransform(){
        setAlpha(0);
        setScaleX(0);
        setScaleY(0);
    }

}
