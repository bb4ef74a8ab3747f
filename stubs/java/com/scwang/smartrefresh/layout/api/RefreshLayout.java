package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout under its real name, which isn't served: the
 * same role as the obfuscated a.j (the project's own file), so it adds nothing to it.
 */
public interface RefreshLayout extends j {
}
