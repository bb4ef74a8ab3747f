package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.c_2;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshInternal (obfuscated a.h), which isn't served: what
 * a header or footer offers the refresh layout. Real names in the comments.
 */
public interface h {

    View getView();

    c_2 getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** onInitialized: the layout hands over its kernel and the height it measured. */
    void a(i kernel, int height, int extendHeight);

    /** onHorizontalDrag, called only when {@link #a()} is true. */
    void a(float percentX, int offsetX, int offsetMax);

    /** onReleased: the pull was let go far enough, the refresh begins. */
    void a(j layout, int height, int extendHeight);

    /** onStartAnimator: the refresh is running. */
    void b(j layout, int height, int extendHeight);

    /** onFinish: the refresh ended; returns how many ms to keep showing it before closing. */
    int a(j layout, boolean success);

    /** isSupportHorizontalDrag */
    boolean a();

    /** onStateChanged */
    void a(j layout, b_2 oldState, b_2 newState);
}
