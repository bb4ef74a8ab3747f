package com.scwang.smartrefresh.layout.e;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.a.i;

/**
 * Stand-in for SmartRefreshLayout 1.x's DesignUtil (obfuscated e.d), which isn't served: when the
 * content is a CoordinatorLayout, its AppBarLayouts decide whether the content can be pulled.
 */
public class d_2 {

    /** checkCoordinatorLayout */
    public static void a(View content, i kernel, final a_2 listener) {
        if (!(content instanceof CoordinatorLayout) || listener == null) {
            return;
        }
        ViewGroup layout = (ViewGroup) content;
        for (int n = layout.getChildCount() - 1; n >= 0; n--) {
            View child = layout.getChildAt(n);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // Pulling down refreshes only with the bar fully open; pulling up loads
                        // more only with it fully closed.
                        listener.a(verticalOffset >= 0,
                                appBarLayout.getTotalScrollRange() + verticalOffset <= 0);
                    }
                });
            }
        }
    }
}
