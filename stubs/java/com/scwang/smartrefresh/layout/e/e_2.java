package com.scwang.smartrefresh.layout.e;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Stand-in for SmartRefreshLayout 1.x's ScrollBoundaryUtil (obfuscated e.e), which isn't served.
 */
public class e_2 {

    /** canScrollUp: the view still has content above what it shows. */
    public static boolean a(View view) {
        if (view instanceof AbsListView) {
            return ((AbsListView) view).canScrollList(-1);
        }
        return view.canScrollVertically(-1);
    }

    /** canScrollDown: the view still has content below what it shows. */
    public static boolean b(View view) {
        if (view instanceof AbsListView) {
            return ((AbsListView) view).canScrollList(1);
        }
        return view.canScrollVertically(1);
    }

    /**
     * isTransformedTouchPointInView: whether (x, y), in the group's coordinates, lies on the
     * visible child; if so, outOffset gets what to add to (x, y) to reach the child's coordinates.
     */
    public static boolean a(ViewGroup group, View child, float x, float y, PointF outOffset) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }
        float localX = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
        float localY = y + group.getScrollY() - child.getTop() - child.getTranslationY();
        boolean inside = localX >= 0 && localY >= 0 && localX < child.getWidth() && localY < child.getHeight();
        if (inside && outOffset != null) {
            outOffset.set(localX - x, localY - y);
        }
        return inside;
    }
}
