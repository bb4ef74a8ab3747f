package com.scwang.smartrefresh.layout.c;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.a.k;

/**
 * Stand-in for SmartRefreshLayout 1.x's ScrollBoundaryDeciderAdapter (obfuscated c.e), which isn't
 * served: the default decider. Content may be pulled down when neither it nor the child under the
 * touch (followed down the tree) can scroll further up; likewise for pulling up.
 */
public class e_2 implements k {

    /** The touch the decision is for, in the content's coordinates; null decides without one. */
    protected MotionEvent a;
    /** A decider the code set, asked instead. */
    protected k b;
    /** enableLoadMoreWhenContentNotFull */
    protected boolean c = true;

    /** setActionEvent */
    public void a(MotionEvent event) {
        a = event;
    }

    /** setBoundaryDecider */
    public void a(k decider) {
        b = decider;
    }

    /** setEnableLoadMoreWhenContentNotFull */
    public void a(boolean enable) {
        c = enable;
    }

    @Override
    public boolean a(View content) {
        if (b != null) {
            return b.a(content);
        }
        return atEdge(content, a == null ? null : new PointF(a.getX(), a.getY()), true);
    }

    @Override
    public boolean b(View content) {
        if (b != null) {
            return b.b(content);
        }
        return atEdge(content, a == null ? null : new PointF(a.getX(), a.getY()), false);
    }

    private boolean atEdge(View view, PointF touch, boolean top) {
        if (view.getVisibility() == View.VISIBLE && (top
                ? com.scwang.smartrefresh.layout.e.e_2.a(view)
                : com.scwang.smartrefresh.layout.e.e_2.b(view))) {
            return false;
        }
        if (view instanceof ViewGroup && touch != null) {
            ViewGroup group = (ViewGroup) view;
            PointF offset = new PointF();
            for (int n = group.getChildCount(); n > 0; n--) {
                View child = group.getChildAt(n - 1);
                if (com.scwang.smartrefresh.layout.e.e_2.a(group, child, touch.x, touch.y, offset)) {
                    touch.offset(offset.x, offset.y);
                    boolean result = atEdge(child, touch, top);
                    touch.offset(-offset.x, -offset.y);
                    return result;
                }
            }
        }
        // Content too short to scroll may load more only when that is enabled.
        return top || c || com.scwang.smartrefresh.layout.e.e_2.a(view);
    }
}
