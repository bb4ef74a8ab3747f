/*
 * An image view that zeroes the top and bottom margins of any FrameLayout params given to it
 * before applying them, so vertical margins never take effect inside a FrameLayout. Left and right
 * margins, and params of other types, pass through unchanged.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class NoMaginImageView extends ImageView {

    public NoMaginImageView(Context context) {
        super(context);
    }

    public NoMaginImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoMaginImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The params object is changed in place, so the caller's instance loses its vertical
        // margins too.
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams marginLayoutParams = (FrameLayout.LayoutParams) params;
            marginLayoutParams.topMargin = 0;
            marginLayoutParams.bottomMargin = 0;
        }
        super.setLayoutParams(params);
    }
}
