/*
 * Draws a line_divider drawable under each visible child of a vertical RecyclerView.
 * getItemOffsets reserves dividerHeight pixels below every item, and onDrawOver paints the
 * drawable across the list's width, inside its left and right padding.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornedex.infomation.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerHeight;

    public DividerDecoration(Context context, int dividerHeight) {
        // The drawable is loaded once per decoration and reused for every child by moving its
        // bounds.
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //这里仅仅适用垂直的RecyclerView,其它的情况下需要判断下是水平还是垂直,然后设置相应的宽高
        outRect.set(0, 0, 0, this.dividerHeight);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int dividerLeft = parent.getPaddingLeft();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child whose bottom is at y=300 with a 4px bottom margin and dividerHeight
            // 2 gets a divider from y=304 to y=306.
            int dividerTop = child.getBottom() + layoutParams.bottomMargin;

            int dividerBottom = dividerTop + this.dividerHeight;
            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(canvas);
        }
    }
}
