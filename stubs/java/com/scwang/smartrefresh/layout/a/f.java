package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshFooter (obfuscated a.f), which isn't served. Only
 * the library's own footer wrapper (c/b_2) uses it.
 */
public interface f extends h {

    /** setNoMoreData: returns whether the footer shows the no-more-data state. */
    boolean a(boolean noMoreData);
}
