package com.scwang.smartrefresh.layout.a;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout 1.x's ScrollBoundaryDecider (obfuscated a.k), which isn't
 * served: decides whether the content may be pulled.
 */
public interface k {

    /** canRefresh: the content is at its top. */
    boolean a(View content);

    /** canLoadMore: the content is at its bottom. */
    boolean b(View content);
}
