package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshHeader (obfuscated a.g), which isn't served: a
 * RefreshInternal that is also told how far it is pulled and how far it springs back. The app's
 * RefreshClassicsHeader implements it.
 */
public interface g extends h {

    /** onPulling: the user drags the header down; percent is offset / height. */
    void a(float percent, int offset, int height, int extendHeight);

    /** onReleasing: the header moves by itself (opening to refresh or closing). */
    void b(float percent, int offset, int height, int extendHeight);
}
