package com.scwang.smartrefresh.layout.b;

/**
 * Stand-in for SmartRefreshLayout 1.x's SpinnerStyle (obfuscated b.c), which isn't served. The
 * stand-in layout moves every header with the content, which is the Translate style.
 */
public enum c_2 {
    Translate
}
