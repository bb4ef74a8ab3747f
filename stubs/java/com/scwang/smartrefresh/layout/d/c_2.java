package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Stand-in for SmartRefreshLayout 1.x's OnRefreshListener (obfuscated d.c), which isn't served:
 * called when a refresh starts (onRefresh).
 */
public interface c_2 {

    void a_(j refreshLayout);
}
