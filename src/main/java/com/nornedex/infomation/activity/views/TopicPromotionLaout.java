/*
 * A ViewGroup that measures every child twice with a fixed size of 111 by 11, reusing the modes of
 * its own incoming specs. It takes its own size straight from those specs. onLayout visits the
 * children but gives them no position.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TopicPromotionLaout extends ViewGroup {

    public TopicPromotionLaout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopicPromotionLaout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicPromotionLaout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int heigthMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++ ) {
            View view = getChildAt(i);
            if (view != null) {
                // Only the mode is carried over from the parent; with an UNSPECIFIED mode the size
                // 111 acts merely as a hint to the child.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(111, mode);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(11, heigthMode);
                view.measure(widthSpec, heightSpec);
            }
        }
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != null) {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(111, mode);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(11, heigthMode);
                view.measure(widthSpec, heightSpec);
            }
        }

        // With AT_MOST or EXACTLY specs, this takes the full offered size, whatever the children
        // measured.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Null children are skipped, and no child has layout() called here.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view == null) continue;
        }
    }
}
