package com.scwang.smartrefresh.layout.a;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshContent (obfuscated a.e), which isn't served: the
 * interface of the library's own content wrapper (c/a_2). Real names in the comments.
 */
public interface e_2 {

    /** onInitialized, with the fixed header and footer views (either may be null). */
    void a(i kernel, View fixedHeader, View fixedFooter);

    /** setUpComponent: the furthest the header and the footer may be dragged. */
    void b(int headerMaxDrag, int footerMaxDrag);

    /** setScrollBoundaryDecider */
    void a(k decider);

    /** setEnableLoadMoreWhenContentNotFull */
    void a(boolean enable);

    /** getView */
    View e();

    /** moveSpinner */
    void a(int offset);

    /** canRefresh */
    boolean a();

    /** canLoadMore */
    boolean b();

    /** measure */
    void a(int widthMeasureSpec, int heightMeasureSpec);

    /** getLayoutParams */
    ViewGroup.LayoutParams g();

    /** getMeasuredWidth */
    int c();

    /** getMeasuredHeight */
    int d();

    /** layout */
    void a(int left, int top, int right, int bottom);

    /** getScrollableView */
    View f();

    /** onActionDown */
    void a(MotionEvent event);

    /** onActionUpOrCancel */
    void h();

    /** fling */
    void b(int velocity);

    /** scrollContentWhenFinished */
    ValueAnimator.AnimatorUpdateListener c(int offset);
}
