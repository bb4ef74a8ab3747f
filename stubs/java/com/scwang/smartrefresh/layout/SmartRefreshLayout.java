package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.a.f;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (1.1.0-era, obfuscated), which isn't served: a refresh
 * container with the members the app calls, under the names it calls them by.
 * <p>
 * It holds one content view, laid out to fill it, and at most one header: a child implementing
 * a.g (RefreshHeader), such as the app's RefreshClassicsHeader, kept above the content and moved
 * down with it. A refresh starts when the content is pulled down past the header's height while it
 * can't scroll further up, when the code calls h() (autoRefresh), or when the kernel's layout does;
 * the refresh listener the code set is then called. The refresh ends when the code calls c(int) or
 * b(int, boolean) (finishRefresh). The header is told of every state change, of the pull and of the
 * spring back, as a.g's methods say. Load-more is only a flag here: the app turns it off and sets no
 * load-more listener.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** How far the header moves for each pixel pulled. */
    private static final float DRAG_RATE = 0.5f;
    /** The furthest pull, in header heights. */
    private static final float MAX_DRAG_RATE = 2.5f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Kernel kernel = new Kernel();
    private final com.scwang.smartrefresh.layout.c.e_2 boundary = new com.scwang.smartrefresh.layout.c.e_2();
    private final Paint paint = new Paint();
    private final int touchSlop;

    private g header;
    private View content;
    private com.scwang.smartrefresh.layout.d.c_2 refreshListener;
    private b_2 state = b_2.None;
    private int spinner;
    private int headerHeight;
    private int fixedHeaderHeight;
    private int initializedHeaderHeight = -1;
    private int[] primaryColors;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableHeaderTranslationContent = true;
    /** False while an AppBarLayout in the content is not fully open. */
    private boolean coordinatorAllowsRefresh = true;
    private int reboundDuration = 300;
    private int headerBackgroundColor;
    private int footerBackgroundColor;
    private boolean headerNeedsTouchWhenRefreshing;
    private boolean footerNeedsTouchWhenLoading;

    private ValueAnimator animator;
    private float downX, downY, dragStartY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- what the app calls ----

    /** setEnableLoadMore */
    public j a(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** setOnRefreshListener */
    public j a(com.scwang.smartrefresh.layout.d.c_2 listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnRefreshListener(final OnRefreshListener listener) {
        refreshListener = listener == null ? null : new com.scwang.smartrefresh.layout.d.c_2() {
            @Override
            public void a_(j refreshLayout) {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        };
        return this;
    }

    /** finishRefresh(delayed) */
    public j c(int delayed) {
        return b(delayed, true);
    }

    /** finishRefresh(delayed, success): ends a running refresh after the delay. */
    public j b(int delayed, final boolean success) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != b_2.Refreshing) {
                    return;
                }
                setState(b_2.RefreshFinish);
                int showFor = header != null ? header.a(SmartRefreshLayout.this, success) : 0;
                if (showFor == Integer.MAX_VALUE) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (state == b_2.RefreshFinish) {
                            setState(b_2.None);
                            animateSpinner(0);
                        }
                    }
                }, Math.max(0, showFor));
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** isRefreshing */
    public boolean g() {
        return state == b_2.Refreshing;
    }

    /** autoRefresh: opens the header and starts a refresh, as a full pull would. */
    public boolean h() {
        if (state != b_2.None || !enableRefresh) {
            return false;
        }
        setState(b_2.PullDownToRefresh);
        setState(b_2.ReleaseToRefresh);
        startRefresh();
        return true;
    }

    // ---- a.j, the project's RefreshLayout interface (no app code calls these) ----

    /** setEnableRefresh */
    @Override
    public j c(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** setPrimaryColors: handed to the header. */
    @Override
    public j c(int... colors) {
        primaryColors = colors;
        if (header != null) {
            header.setPrimaryColors(colors);
        }
        return this;
    }

    /** setEnableHeaderTranslationContent: whether the content moves down with the header. */
    @Override
    public j e(boolean enabled) {
        enableHeaderTranslationContent = enabled;
        applySpinner();
        return this;
    }

    /** setReboundDuration, in ms. */
    @Override
    public j f(int duration) {
        reboundDuration = Math.max(0, duration);
        return this;
    }

    /** setHeaderHeightPx: a header height used instead of the measured one (0 measures again). */
    @Override
    public j g(int height) {
        fixedHeaderHeight = Math.max(0, height);
        requestLayout();
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    /** isEnableRefresh */
    @Override
    public boolean j() {
        return enableRefresh;
    }

    // ---- refresh ----

    private int threshold() {
        return headerHeight > 0 ? headerHeight : com.scwang.smartrefresh.layout.e.c_2.a(100);
    }

    private int extendHeight() {
        return (int) (threshold() * (MAX_DRAG_RATE - 1));
    }

    private void setState(b_2 newState) {
        b_2 oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.a(this, oldState, newState);
        }
    }

    private void startRefresh() {
        setState(b_2.RefreshReleased);
        if (header != null) {
            header.a(this, threshold(), extendHeight());
        }
        animateSpinner(threshold());
        setState(b_2.Refreshing);
        if (header != null) {
            header.b(this, threshold(), extendHeight());
        }
        if (refreshListener != null) {
            refreshListener.a_(this);
        }
    }

    private void release() {
        if (state == b_2.ReleaseToRefresh) {
            startRefresh();
        } else if (state == b_2.PullDownToRefresh) {
            setState(b_2.PullDownCanceled);
            setState(b_2.None);
            animateSpinner(0);
        }
    }

    private void animateSpinner(int to) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (spinner == to) {
            return;
        }
        if (reboundDuration == 0) {
            moveSpinner(to, false);
            return;
        }
        final ValueAnimator running = ValueAnimator.ofInt(spinner, to);
        running.setDuration(reboundDuration);
        running.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        running.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == running) {
                    animator = null;
                }
            }
        });
        animator = running;
        running.start();
    }

    private void moveSpinner(int value, boolean pulling) {
        spinner = value;
        applySpinner();
        if (header != null) {
            float percent = spinner / (float) threshold();
            if (pulling) {
                header.a(percent, spinner, threshold(), extendHeight());
            } else {
                header.b(percent, spinner, threshold(), extendHeight());
            }
        }
        if (pulling && (state == b_2.PullDownToRefresh || state == b_2.ReleaseToRefresh)) {
            setState(spinner >= threshold() ? b_2.ReleaseToRefresh : b_2.PullDownToRefresh);
        }
        invalidate();
    }

    private void applySpinner() {
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (header != null && child == header.getView()) {
                child.setTranslationY(spinner);
            } else if (!(child instanceof f)) {
                child.setTranslationY(enableHeaderTranslationContent ? spinner : 0);
            }
        }
    }

    // ---- touch ----

    private boolean canStartPull(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (!enableRefresh || !coordinatorAllowsRefresh || state != b_2.None
                || dy <= touchSlop || dy <= Math.abs(dx)) {
            return false;
        }
        if (content == null) {
            return true;
        }
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(-content.getLeft() - content.getTranslationX(),
                -content.getTop() - content.getTranslationY());
        boundary.a(local);
        boolean result = boundary.a(content);
        boundary.a((MotionEvent) null);
        local.recycle();
        return result;
    }

    private void startDrag(MotionEvent event) {
        dragging = true;
        dragStartY = event.getY();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setState(b_2.PullDownToRefresh);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartPull(event)) {
                    startDrag(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!canStartPull(event)) {
                        return true;
                    }
                    startDrag(event);
                }
                int max = (int) (threshold() * MAX_DRAG_RATE);
                int offset = (int) (Math.max(0, event.getY() - dragStartY) * DRAG_RATE);
                moveSpinner(Math.min(offset, max), true);
                if (header != null && header.a() && getWidth() > 0) {
                    header.a(event.getX() / getWidth(), (int) event.getX(), getWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    // ---- children, measure, layout ----

    private void bindChildren() {
        g foundHeader = null;
        View foundContent = null;
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (foundHeader == null && child instanceof g) {
                foundHeader = (g) child;
            } else if (foundContent == null && !(child instanceof f)) {
                foundContent = child;
            }
        }
        if (foundHeader != header) {
            header = foundHeader;
            initializedHeaderHeight = -1;
            if (header != null && primaryColors != null) {
                header.setPrimaryColors(primaryColors);
            }
        }
        if (foundContent != content) {
            content = foundContent;
            coordinatorAllowsRefresh = true;
            com.scwang.smartrefresh.layout.e.d_2.a(content, kernel, new com.scwang.smartrefresh.layout.e.a_2() {
                @Override
                public void a(boolean enableRefresh, boolean enableLoadMore) {
                    coordinatorAllowsRefresh = enableRefresh;
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        bindChildren();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int width = 0;
        int height = 0;
        View headerView = header != null ? header.getView() : null;
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (child.getVisibility() == GONE || child == headerView) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Content fills the layout, whatever its own layout params ask for.
            child.measure(
                    getChildMeasureSpec(widthMeasureSpec,
                            horizontalPadding + lp.leftMargin + lp.rightMargin, LayoutParams.MATCH_PARENT),
                    getChildMeasureSpec(heightMeasureSpec,
                            verticalPadding + lp.topMargin + lp.bottomMargin, LayoutParams.MATCH_PARENT));
            if (!(child instanceof f)) {
                width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        setMeasuredDimension(resolveSize(width + horizontalPadding, widthMeasureSpec),
                resolveSize(height + verticalPadding, heightMeasureSpec));
        if (headerView != null) {
            LayoutParams lp = headerView.getLayoutParams();
            int heightSpec;
            if (fixedHeaderHeight > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(fixedHeaderHeight, MeasureSpec.EXACTLY);
            } else if (lp != null && lp.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            headerView.measure(MeasureSpec.makeMeasureSpec(
                    Math.max(0, getMeasuredWidth() - horizontalPadding), MeasureSpec.EXACTLY), heightSpec);
            headerHeight = headerView.getMeasuredHeight();
            if (headerHeight != initializedHeaderHeight) {
                initializedHeaderHeight = headerHeight;
                header.a(kernel, threshold(), extendHeight());
            }
        } else {
            headerHeight = 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View headerView = header != null ? header.getView() : null;
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == headerView) {
                child.layout(left, top - headerHeight, left + child.getMeasuredWidth(), top);
            } else {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // A footer waits below the bottom edge; the stand-in never pulls it in.
                int childTop = child instanceof f ? getHeight() - getPaddingBottom() : top + lp.topMargin;
                int childLeft = left + lp.leftMargin;
                child.layout(childLeft, childTop,
                        childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
        applySpinner();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (headerBackgroundColor != 0 && spinner > 0) {
            paint.setColor(headerBackgroundColor);
            canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + spinner, paint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        dragging = false;
        if (state != b_2.None) {
            setState(b_2.None);
        }
        if (spinner != 0) {
            moveSpinner(0, false);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof c_2;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new c_2(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new c_2(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new c_2(getContext(), attrs);
    }

    /** LayoutParams of the layout's children (obfuscated SmartRefreshLayout.c). */
    public static class c_2 extends MarginLayoutParams {

        /** backgroundColor: read by the library's footer wrapper (c/b_2). */
        public int a;

        public c_2(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public c_2(int width, int height) {
            super(width, height);
        }

        public c_2(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** The RefreshKernel (a.i) given to the header. */
    private class Kernel implements i {

        @Override
        public j a() {
            return SmartRefreshLayout.this;
        }

        @Override
        public i a(int color) {
            headerBackgroundColor = color;
            invalidate();
            return this;
        }

        @Override
        public i b(int color) {
            footerBackgroundColor = color;
            return this;
        }

        @Override
        public i c() {
            requestLayout();
            return this;
        }

        @Override
        public i d() {
            requestLayout();
            return this;
        }

        @Override
        public i a(boolean need) {
            // The layout never takes touches while refreshing, so the header gets them anyway.
            headerNeedsTouchWhenRefreshing = need;
            return this;
        }

        @Override
        public i b(boolean need) {
            footerNeedsTouchWhenLoading = need;
            return this;
        }
    }
}
