/*
 * A CardView subclass with no behaviour of its own. Each of the three constructors only forwards
 * its arguments to the matching CardView constructor.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class ProportionLayout extends CardView {
    public ProportionLayout(Context context) {
        super(context);
    }

    public ProportionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
