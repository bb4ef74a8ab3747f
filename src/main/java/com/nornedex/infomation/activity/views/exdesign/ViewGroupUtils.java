/*
 * Maps a descendant view's bounds into an ancestor's coordinates, picking an implementation once
 * in the static initializer based on the API level. From API 11 the work is delegated to
 * DescendantRectHelper. Below that, the platform's offsetDescendantRectToMyCoords is used and the
 * view's scroll offset is added.
 */
package com.nornedex.infomation.activity.views.exdesign;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

class ViewGroupUtils {

    private interface ViewGroupUtilsImpl {
        void offsetRect(ViewGroup group, View child, Rect rect);
    }

    private static ViewGroupUtilsImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= 11) {
            impl = new Api11Impl();
        } else {
            impl = new BaseImpl();
        }
    }

    static void offsetDescendantRect(ViewGroup group, View child, Rect rect) {
        impl.offsetRect(group, child, rect);
    }

    static void getDescendantRect(ViewGroup parent, View descendant, Rect out) {
        // Starting from the descendant's own size at the origin means the offset yields its full
        // bounds in the parent's coordinates.
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());
        offsetDescendantRect(parent, descendant, out);
    }

    @TargetApi(11)
    private static class Api11Impl implements ViewGroupUtilsImpl {
        Api11Impl() {}

        @Override
        public void offsetRect(ViewGroup group, View child, Rect rect) {
            DescendantRectHelper.offsetDescendantRect(group, child, rect);
        }
    }

    private static class BaseImpl implements ViewGroupUtilsImpl {
        BaseImpl() {}

        @Override
        public void offsetRect(ViewGroup group, View view, Rect rect) {
            group.offsetDescendantRectToMyCoords(view, rect);
            // We need to account for the scroll
            rect.offset(view.getScrollX(), view.getScrollY());
        }
    }
}
