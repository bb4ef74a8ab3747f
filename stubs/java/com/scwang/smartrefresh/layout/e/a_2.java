package com.scwang.smartrefresh.layout.e;

/**
 * Stand-in for SmartRefreshLayout 1.x's CoordinatorLayoutListener (obfuscated e.a), which isn't
 * served: told whether an AppBarLayout in the content lets the content be pulled.
 */
public interface a_2 {

    /** onCoordinatorUpdate */
    void a(boolean enableRefresh, boolean enableLoadMore);
}
