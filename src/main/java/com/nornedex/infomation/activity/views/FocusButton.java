/*
 * A text view used as a follow toggle. It gets a fixed background once inflated, and
 * setSelectFocus switches its label between "取消关注" and "关注".
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nornedex.infomation.R;

public class FocusButton extends TextView {
    public FocusButton(Context context) {
        super(context);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set only in onFinishInflate, so instances built in code rather than XML keep their
        // default background.
        setBackgroundResource(R.drawable.user_focus_drawable_background);
    }

    public void setSelectFocus(boolean focus) {
        if (focus) {
            setText("取消关注");
        } else {
            setText("关注");
        }
    }
}
