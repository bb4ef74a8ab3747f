/*
 * TextView that keeps a flag recording whether it is attached to a window, set true on attach and
 * false on detach. setAttach can overwrite the flag, but the next attach or detach event replaces
 * that value.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AttachTextView extends TextView {

    boolean attached = false;

    public AttachTextView(Context context) {
        super(context);
    }

    public AttachTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public boolean isAttached() {
        return attached;
    }

    public void setAttach(boolean value) {
        attached = value;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }
}
