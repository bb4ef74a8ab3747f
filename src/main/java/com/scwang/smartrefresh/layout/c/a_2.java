/*
 * Adapts a content view for the refresh layout. It finds the scrollable view inside the content,
 * can float fixed header and footer views over it, and answers whether refresh or load-more may
 * start. The setup call a(i, View, View) must come first. It sets e, may replace c with a wrapping
 * FrameLayout, and wires a listener that writes the h and i flags. Later, touch events re-pick e
 * under the finger and pass the event, or null, to handler k. a(int) moves the content and fixed
 * views, while b(int) and c(int) fling or scroll e.
 */
package com.scwang.smartrefresh.layout.c;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.os.Build;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ScrollingView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.k;

import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 滚动内容实现类
 */

public class a_2 implements com.scwang.smartrefresh.layout.a.e_2 {

    /**
     * These hold the two values last passed to b(int, int). They start at Integer.MAX_VALUE and
     * one less.
     */
    protected int a = Integer.MAX_VALUE;
    protected int b = a - 1;
    /**
     * Written by the listener created in a(View, i). a() and b() AND them with the handler's
     * answer, so a false flag blocks its check whatever k says.
     */
    protected boolean h = true;
    protected boolean i = true;

    /**
     * Consulted by a() and b() and fed touch events. a(k) replaces it only with another e_2; any
     * other handler is passed to the current one.
     */
    protected e_2 k = new e_2();

    protected View e;//可以滚动的View
    protected View d;//原始的内容视图
    protected View c;//内容视图, 有固定头尾时为包裹它的 FrameLayout

    /**
     * Fixed header and footer, set only when setup receives at least one of them; otherwise both
     * are null.
     */
    protected View f;
    protected View g;

    /**
     * A copy of the latest touch event, shifted into c's local coordinates. h() clears it.
     */
    protected MotionEvent j;

    public a_2(View view) {
        this.d = view;
        this.c = view;
    }

    /**
     * Sets e through repeated breadth-first searches. The first search may accept view itself.
     * While the result is a NestedScrollingParent that is not a NestedScrollingChild, the search
     * continues inside it, skipping it, to find a deeper scrollable view. Outside edit mode, each
     * view found is passed to d_2.a with the kernel and one shared listener. For example, a
     * ScrollView content is accepted on the first pass and the loop ends.
     */
    protected void a(View view, final i kernel) {

        com.scwang.smartrefresh.layout.e.a_2 listener = null;
        boolean isInEditMode = c.isInEditMode();
        e = null;
        //寻找可滚动的子布局
        while (e == null || (e instanceof NestedScrollingParent && !(e instanceof NestedScrollingChild))) {
            view = a(view, e == null);
            // The search returned its own argument, meaning nothing deeper was found, so stop
            // instead of repeating the same search.
            if (view == e) {
                break;
            }
            if (!isInEditMode) {
                // Created once and reused for every view found. It only copies the two enable
                // flags into h and i.
                if (listener == null) {
                    listener = new com.scwang.smartrefresh.layout.e.a_2() {
                        @Override
                        public void a(boolean enableRefresh, boolean enableLoadMore) {
                            a_2.this.h = enableRefresh;
                            a_2.this.i = enableLoadMore;
                        }
                    };
                }
                com.scwang.smartrefresh.layout.e.d_2.a(view, kernel, listener);
            }
            e = view;
        }
    }

    /**
     * Must run before anything reads e or c. The scrollable search starts from c while c is still
     * the original content view. Each fixed view must have a ViewGroup parent and layout params.
     */
    @Override
    public void a(final i kernel, View fixedHeader, View fixedFooter) {

        //寻找可滚动的子布局
        a(c, kernel);

        if (fixedHeader != null || fixedFooter != null) {

            this.f = fixedHeader;
            this.g = fixedFooter;
            FrameLayout frameLayout = new FrameLayout(c.getContext());
            //remove content view
            ViewGroup refreshLayout = kernel.a().getLayout();
            // c must leave the refresh layout before the frame can take it, since a view has only
            // one parent. The frame is then appended after the refresh layout's other children,
            // using c's old layout params.
            refreshLayout.removeView(c);

            //add content view
            ViewGroup.LayoutParams params = c.getLayoutParams();
            // -1, -1 is MATCH_PARENT for both dimensions, so the content fills the frame.
            frameLayout.addView(c, -1, -1);
            refreshLayout.addView(frameLayout, params);
            // From here on, c is the frame. e(), measuring, layout and the handler checks use the
            // wrapper, while a(int) still moves d.
            c = frameLayout;

            //add header
            if (fixedHeader != null) {
                // Clickable, so touches landing on the floating header are consumed by it instead
                // of reaching the content beneath.
                fixedHeader.setClickable(true);
                ViewGroup.LayoutParams headerParams = fixedHeader.getLayoutParams();
                ViewGroup headerParent = (ViewGroup) fixedHeader.getParent();
                int index = headerParent.indexOfChild(fixedHeader);
                headerParent.removeView(fixedHeader);
                // A Space takes the header's old index and params, with the height set to the
                // header's measured height. This keeps the old parent's layout unchanged while the
                // real header floats in the frame.
                headerParams.height = a(fixedHeader);

                Space space = new Space(c.getContext());
                headerParent.addView(space, index, headerParams);

                // Added after c, so it is drawn above the content.
                frameLayout.addView(fixedHeader);
            }

            //add footer
            if (fixedFooter != null) {
                fixedFooter.setClickable(true);
                ViewGroup.LayoutParams footerParams = fixedFooter.getLayoutParams();
                ViewGroup footerParent = (ViewGroup) fixedFooter.getParent();
                int index = footerParent.indexOfChild(fixedFooter);
                footerParent.removeView(fixedFooter);
                // Copied before the height is replaced, so the floating footer keeps its original
                // height setting while the Space gets the measured height.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(footerParams);
                footerParams.height = a(fixedFooter);

                Space space = new Space(c.getContext());
                footerParent.addView(space, index, footerParams);

                // Pins the footer to the bottom edge of the frame.
                lp.gravity = Gravity.BOTTOM;
                frameLayout.addView(fixedFooter, lp);
            }
        }

    }

    @Override
    public void b(int headerMaxDrag, int footerMaxDrag) {
        this.a = headerMaxDrag;
        this.b = footerMaxDrag;
    }

    @Override
    public void a(k handler) {
        // An e_2 replaces the current handler; any other k is handed to the current handler's
        // a(k).
        if (handler instanceof e_2) {
            this.k = (e_2) handler;
        } else {
            this.k.a(handler);
        }
    }

    @Override
    public void a(boolean handlerEnable) {
        k.a(handlerEnable);
    }

    @Override
    public View e() {
        return c;
    }

    @Override
    public void a(int offset) {
        // Only d, the original content, is translated, never the frame. The header follows
        // positive offsets and the footer negative ones. Offset 50 gives d 50, header 50 and
        // footer 0; offset -30 gives d -30, header 0 and footer -30.
        d.setTranslationY(offset);
        if (f != null) {
            f.setTranslationY(Math.max(0, offset));
        }
        if (g != null) {
            g.setTranslationY(Math.min(0, offset));
        }
    }

    @Override
    public boolean a() {
        // Short-circuits, so k is not asked when h is false.
        return h && k.a(c);
    }

    @Override
    public boolean b() {
        return i && k.b(c);
    }

    /**
     * Measuring, layout params, size and layout all act on c, which is the frame when fixed views
     * exist.
     */
    @Override
    public void a(int widthMeasureSpec, int heightMeasureSpec) {
        c.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public ViewGroup.LayoutParams g() {
        return c.getLayoutParams();
    }

    @Override
    public int c() {
        return c.getMeasuredWidth();
    }

    @Override
    public int d() {
        return c.getMeasuredHeight();
    }

    @Override
    public void a(int left, int top, int right, int bottom) {
        c.layout(left, top, right, bottom);
    }

    /**
     * Returns the scrollable view picked by setup or the last touch. When none was found, it
     * returns the original content view.
     */
    @Override
    public View f() {
        return e;
    }

    @Override
    public void a(MotionEvent event) {
        // A copy is taken so that moving it into c's coordinates leaves the caller's event
        // untouched.
        j = MotionEvent.obtain(event);
        j.offsetLocation(-c.getLeft(), -c.getTop());
        // While e differs from c, re-pick the scrollable child under the touch, keeping the
        // current e as the fallback if none is hit.
        if (e != c) {
            e = a(c, j, e);
        }
        // With no scrollable child, the handler receives null instead of the event.
        if (e == c) {
            k.a((MotionEvent) null);
        } else {
            k.a(j);
        }
    }

    @Override
    public void h() {
        j = null;
    }

    @Override
    public void b(int velocityY) {
        // Only the listed types are flung; for any other e nothing happens. AbsListView.fling
        // exists only from API 21, so older list views are not flung.
        if (e instanceof ScrollView) {
            ((ScrollView) e).fling(velocityY);
        } else if (e instanceof AbsListView) {
            if (Build.VERSION.SDK_INT >= 21) {
                ((AbsListView) e).fling(velocityY);
            }
        } else if (e instanceof WebView) {
            ((WebView) e).flingScroll(0, velocityY);
        } else if (e instanceof RecyclerView) {
            ((RecyclerView) e).fling(0, velocityY);
        } else if (e instanceof NestedScrollView) {
            ((NestedScrollView) e).fling(velocityY);
        }
    }

    @Override
    public ValueAnimator.AnimatorUpdateListener c(final int offset) {
        // Returns null unless e exists, offset is non-zero, and the e_2 check for its sign passes:
        // b for a negative offset, a for a positive one.
        if (e != null && offset != 0 && ((offset < 0 && com.scwang.smartrefresh.layout.e.e_2.b(e)) || (offset > 0 && com.scwang.smartrefresh.layout.e.e_2.a(e)))) {
            return new ValueAnimator.AnimatorUpdateListener() {
                // The last animated value seen. It starts at offset, so the first frame scrolls by
                // the value's difference from offset.
                int a = offset;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Requires an int animator. Scrolls e by the change since the previous frame.
                    // With offset 100 and values 100, 60, 20, 0, the scrolls are 0, -40, -40 and
                    // -20, for a total of -100.
                    int value = (Integer) animation.getAnimatedValue();
                    try {
                        if (e instanceof AbsListView) {
                            a_2.a((AbsListView) e, value - a);
                        } else {
                            e.scrollBy(0, value - a);
                        }
                    } catch (Throwable ignored) {
                    }
                    // Scroll errors are ignored above, but the value still advances so the next
                    // delta is measured from this frame.
                    a = value;
                }
            };
        }
        return null;
    }

    /**
     * 迭代 递归替代
     */
    protected View a(View layout, boolean fast) {
        // The first view in level order that passes b(View) wins, so a shallower scrollable view
        // beats a deeper one. With fast true the root itself may be returned; with fast false the
        // root is always searched past. Returns layout when nothing matches.
        View scrollableView = null;
        Queue<View> views = new LinkedBlockingQueue<>(Collections.singletonList(layout));
        while (!views.isEmpty() && scrollableView == null) {
            View view = views.poll();
            if (view != null && ((!fast && view == layout) || !b(view))) {
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        views.add(group.getChildAt(i));
                    }
                }
            } else {
                scrollableView = view;
            }
        }
        return scrollableView == null ? layout : scrollableView;
    }

    /**
     * 查找触摸点所在的可滚动子视图
     */
    protected View a(View layout, MotionEvent event, View result) {
        // Returns result unchanged when layout is not a ViewGroup, the event is null, or no child
        // is hit.
        if (layout instanceof ViewGroup && event != null) {
            ViewGroup group = ((ViewGroup) layout);
            PointF point = new PointF();
            // Children are checked from last to first, so the one drawn on top wins, and only the
            // first hit is used.
            for (int j = group.getChildCount(); j > 0; j--) {
                View child = group.getChildAt(j - 1);
                if (com.scwang.smartrefresh.layout.e.e_2.a(group, child, event.getX(), event.getY(), point)) {
                    // A ViewPager or a non-scrollable child is searched through rather than taken,
                    // so the scrollable view inside the page under the touch can be found. The
                    // event copy is shifted by the point the hit test filled in.
                    if (!(child instanceof ViewPager) && b(child)) {
                        result = child;
                    } else {
                        event = MotionEvent.obtain(event);
                        event.offsetLocation(point.x, point.y);
                        result = a(child, event, result);
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True for any of these types, which includes ViewPager and every NestedScrollingParent.
     */
    public static boolean b(View view) {
        return (view instanceof AbsListView
                || view instanceof ScrollView
                || view instanceof ScrollingView
                || view instanceof NestedScrollingChild
                || view instanceof NestedScrollingParent
                || view instanceof WebView
                || view instanceof ViewPager);
    }

    /**
     * Measures the view's height without a real parent. Width uses getChildMeasureSpec against a
     * zero, unspecified parent, giving an exact spec for a fixed width and an unspecified one
     * otherwise. Height is exact only when lp.height is positive; for example, 120 asks for
     * exactly 120 pixels. A missing lp counts as MATCH_PARENT width and WRAP_CONTENT height.
     */
    protected static int a(View header) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(-1, -2);
        }
        int hSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int hideHeight = lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(hSpec, hideHeight);
        return header.getMeasuredHeight();
    }

    /**
     * scrollListBy exists from API 19 on. Below that, a ListView keeps its first visible item and
     * moves that item's top by -scrollDiff: a top of -10 with scrollDiff 30 becomes -40, shifting
     * content up by 30. An empty list is left alone, and other AbsListViews use smoothScrollBy
     * with zero duration.
     */
    protected static void a(AbsListView listView, int scrollDiff) {
        if (Build.VERSION.SDK_INT >= 19) {
            listView.scrollListBy(scrollDiff);
        } else {
            if (listView instanceof ListView) {
                int index = listView.getFirstVisiblePosition();
                if (index == -1) {
                    return;
                }
                View firstVisibleChild = listView.getChildAt(0);
                if (firstVisibleChild == null) {
                    return;
                }
                int top = firstVisibleChild.getTop() - scrollDiff;
                ((ListView) listView).setSelectionFromTop(index, top);
            } else {
                listView.smoothScrollBy(scrollDiff, 0);
            }
        }
    }
}
