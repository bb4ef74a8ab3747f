package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshKernel (obfuscated a.i), which isn't served: what
 * the layout lets its header and footer ask of it. Real names in the comments.
 */
public interface i {

    /** getRefreshLayout */
    j a();

    /** requestDrawBackgroundForHeader: fill the opened header area with this colour. */
    i a(int color);

    /** requestDrawBackgroundForFooter */
    i b(int color);

    /** requestRemeasureHeightForHeader */
    i c();

    /** requestRemeasureHeightForFooter */
    i d();

    /** requestNeedTouchEventWhenRefreshing */
    i a(boolean need);

    /** requestNeedTouchEventWhenLoading */
    i b(boolean need);
}
