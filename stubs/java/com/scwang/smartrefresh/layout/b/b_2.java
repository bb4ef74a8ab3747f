package com.scwang.smartrefresh.layout.b;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshState (obfuscated b.b), which isn't served: the
 * states the stand-in layout passes through (it has no load-more or two-level states).
 */
public enum b_2 {
    None,
    PullDownToRefresh,
    PullDownCanceled,
    ReleaseToRefresh,
    RefreshReleased,
    Refreshing,
    RefreshFinish
}
