/*
 * A CardView subclass that adds nothing. Each of its three constructors only passes its arguments
 * to the matching CardView constructor, so it behaves exactly like CardView.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class PressCardLayout extends CardView {

    public PressCardLayout(Context context) {
        super(context);
    }

    public PressCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
