package com.nornedex.infomation.activity.views.swipebase;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.nornedex.infomation.R;

/**
 * Root layout of a page that the user can drag away to go back: the page (the first child)
 * follows the finger in the set direction, and once let go past a third of the way, or flung, it
 * slides out and the activity finishes without a window animation. Otherwise it springs back.
 * close() / scrollToFinish() / swipeToFinish() slide it out the same way from code.
 *
 * The activity's window should be translucent, so the page below shows while this one moves.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Drag rightwards, from the left edge. */
    public static final int FROM_LEFT = 1;
    /** Drag leftwards, from the right edge. */
    public static final int FROM_RIGHT = 2;
    /** Drag downwards, from the top. */
    public static final int FROM_TOP = 4;
    /** Drag upwards, from the bottom. */
    public static final int FROM_BOTTOM = 8;

    /** Share of the width (or height) past which a released page finishes. */
    private static final float FINISH_FRACTION = 0.3f;
    /** Width of the edge band a drag must start in while swipeFromEdge is on. */
    private static final int EDGE_SIZE_DP = 30;
    /** A release faster than this towards the outside finishes, however short the drag. */
    private static final int FLING_VELOCITY_DP = 400;
    /** Darkness of the uncovered area at the start of a drag (it fades as the page leaves). */
    private static final int SCRIM_ALPHA = 0x99;

    private final ViewDragHelper dragHelper;
    private final Paint scrimPaint = new Paint();
    private final float density;

    private int directionMode = FROM_LEFT;
    private boolean swipeFromEdge = true;
    private boolean drawStatus = false;
    private Drawable statusDrawable;

    /** system-bar bands given by setTopAndBottom; drags starting inside them are ignored */
    private int topBand = 0;
    private int bottomBand = 0;
    /** top window inset this layout was dispatched */
    private int windowInsetTop = 0;

    private View contentView;
    private int contentLeft = 0;
    private int contentTop = 0;
    private float dragFraction = 0f;
    private boolean finishing = false;

    private float downX;
    private float downY;
    /** the current gesture was judged not a swipe; it is left to the children until the next down */
    private boolean gestureRejected = false;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        // Children draw first; the scrim and the status strip are drawn after them.
        setWillNotDraw(false);
    }

    /**
     * FROM_LEFT (1), FROM_RIGHT (2), FROM_TOP (4) or FROM_BOTTOM (8).
     */
    public void setDirectionMode(int directionMode) {
        this.directionMode = directionMode;
    }

    /**
     * With true (the default) a swipe must start at the edge it comes from; with false it may
     * start anywhere the content under the finger cannot itself scroll that way.
     */
    public void setSwipeFromEdge(boolean swipeFromEdge) {
        this.swipeFromEdge = swipeFromEdge;
    }

    /**
     * Whether to shade the strip under the status bar (the app's gradient, 1.5 times the bar's
     * height), as the screens that lay out under a translucent bar need.
     */
    public void setDrawStatus(boolean drawStatus) {
        this.drawStatus = drawStatus;
        invalidate();
    }

    /**
     * The status-bar and navigation-bar heights the page is laid out under. Drags starting in
     * those bands are left to the system; the status strip uses the top one.
     */
    public void setTopAndBottom(int top, int bottom) {
        this.topBand = Math.max(0, top);
        this.bottomBand = Math.max(0, bottom);
        invalidate();
    }

    /**
     * Slides the page out in the swipe direction, then finishes the activity.
     */
    public void close() {
        slideOutAndFinish();
    }

    /** = {@link #close()} */
    public void scrollToFinish() {
        slideOutAndFinish();
    }

    /** = {@link #close()} */
    public void swipeToFinish() {
        slideOutAndFinish();
    }

    private void slideOutAndFinish() {
        if (finishing) {
            return;
        }
        finishing = true;
        View content = getContentView();
        // Nothing laid out yet to slide: finish straight away.
        if (content == null || getWidth() == 0 || getHeight() == 0) {
            finishActivity();
            return;
        }
        if (dragHelper.smoothSlideViewTo(content, finalLeft(), finalTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            finishActivity();
        }
    }

    private View getContentView() {
        if (contentView == null || contentView.getParent() != this) {
            contentView = getChildCount() > 0 ? getChildAt(0) : null;
        }
        return contentView;
    }

    private boolean isHorizontal() {
        return directionMode == FROM_LEFT || directionMode == FROM_RIGHT;
    }

    /** where the page's left edge ends when it has slid out */
    private int finalLeft() {
        if (directionMode == FROM_LEFT) {
            return getWidth();
        } else if (directionMode == FROM_RIGHT) {
            return -getWidth();
        }
        return 0;
    }

    private int finalTop() {
        if (directionMode == FROM_TOP) {
            return getHeight();
        } else if (directionMode == FROM_BOTTOM) {
            return -getHeight();
        }
        return 0;
    }

    private void finishActivity() {
        Activity activity = findActivity(getContext());
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            // The page has already left the screen; no exit animation on top of that.
            activity.overridePendingTransition(0, 0);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ----- touch -----

    private boolean canSwipe() {
        return !finishing && isEnabled() && getContentView() != null;
    }

    /**
     * Whether a down at (x, y) may start a swipe: outside the system-bar bands and, in edge mode,
     * inside the edge band the swipe comes from.
     */
    private boolean isDownAllowed(float x, float y) {
        if (topBand > 0 && y < topBand) {
            return false;
        }
        if (bottomBand > 0 && y > getHeight() - bottomBand) {
            return false;
        }
        if (!swipeFromEdge) {
            return true;
        }
        float edge = EDGE_SIZE_DP * density;
        switch (directionMode) {
            case FROM_LEFT:
                return x <= edge;
            case FROM_RIGHT:
                return x >= getWidth() - edge;
            case FROM_TOP:
                return y <= topBand + edge;
            case FROM_BOTTOM:
                return y >= getHeight() - bottomBand - edge;
            default:
                return false;
        }
    }

    /**
     * Judges a move once it passes the touch slop: it is a swipe when it goes mostly the swipe's
     * way and nothing under the down point can scroll that way itself. Returns true while still
     * undecided or accepted.
     */
    private boolean checkGesture(MotionEvent ev) {
        if (gestureRejected) {
            return false;
        }
        if (dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        int slop = dragHelper.getTouchSlop();
        if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
            return true;
        }
        boolean accepted;
        switch (directionMode) {
            case FROM_LEFT:
                accepted = dx > 0 && Math.abs(dx) > Math.abs(dy);
                break;
            case FROM_RIGHT:
                accepted = dx < 0 && Math.abs(dx) > Math.abs(dy);
                break;
            case FROM_TOP:
                accepted = dy > 0 && Math.abs(dy) > Math.abs(dx);
                break;
            case FROM_BOTTOM:
                accepted = dy < 0 && Math.abs(dy) > Math.abs(dx);
                break;
            default:
                accepted = false;
        }
        if (accepted && canScrollUnder(this, downX, downY)) {
            accepted = false;
        }
        if (!accepted) {
            gestureRejected = true;
            dragHelper.cancel();
        }
        return accepted;
    }

    /**
     * Whether a view under (x, y), given in group's coordinates, can scroll in the direction the
     * swipe moves the page (a list scrolled down blocks a downward swipe, for example).
     */
    private boolean canScrollUnder(ViewGroup group, float x, float y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            float localX = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
            float localY = y + group.getScrollY() - child.getTop() - child.getTranslationY();
            if (localX < 0 || localY < 0 || localX >= child.getWidth() || localY >= child.getHeight()) {
                continue;
            }
            if (canScrollAgainstSwipe(child)) {
                return true;
            }
            if (child instanceof ViewGroup && canScrollUnder((ViewGroup) child, localX, localY)) {
                return true;
            }
        }
        return false;
    }

    private boolean canScrollAgainstSwipe(View view) {
        switch (directionMode) {
            case FROM_LEFT:
                return view.canScrollHorizontally(-1);
            case FROM_RIGHT:
                return view.canScrollHorizontally(1);
            case FROM_TOP:
                return view.canScrollVertically(-1);
            case FROM_BOTTOM:
                return view.canScrollVertically(1);
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            gestureRejected = !isDownAllowed(downX, downY);
        }
        if (gestureRejected) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE && !checkGesture(ev)) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A pointer index that went stale in a multi-touch sequence; drop the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A down that no child took lands here first; keep the gesture if it may be a swipe.
            downX = ev.getX();
            downY = ev.getY();
            gestureRejected = !isDownAllowed(downX, downY);
        }
        if (gestureRejected) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE && !checkGesture(ev)) {
            return super.onTouchEvent(ev);
        }
        try {
            dragHelper.processTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A relayout during a drag must not snap the page back to its place.
        View content = getContentView();
        if (content != null && (contentLeft != 0 || contentTop != 0)) {
            content.offsetLeftAndRight(contentLeft - content.getLeft());
            content.offsetTopAndBottom(contentTop - content.getTop());
        }
    }

    // ----- drawing -----

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            windowInsetTop = insets.getSystemWindowInsetTop();
        }
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == contentView && dragFraction > 0f && dragFraction < 1f) {
            // Darkens the uncovered area, less and less as the page leaves.
            scrimPaint.setColor(((int) (SCRIM_ALPHA * (1f - dragFraction)) << 24));
            switch (directionMode) {
                case FROM_LEFT:
                    canvas.drawRect(0, 0, child.getLeft(), getHeight(), scrimPaint);
                    break;
                case FROM_RIGHT:
                    canvas.drawRect(child.getRight(), 0, getWidth(), getHeight(), scrimPaint);
                    break;
                case FROM_TOP:
                    canvas.drawRect(0, 0, getWidth(), child.getTop(), scrimPaint);
                    break;
                case FROM_BOTTOM:
                    canvas.drawRect(0, child.getBottom(), getWidth(), getHeight(), scrimPaint);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int statusHeight = topBand > 0 ? topBand : windowInsetTop;
        if (drawStatus && statusHeight > 0) {
            if (statusDrawable == null) {
                statusDrawable = getResources().getDrawable(R.drawable.jianbian);
            }
            // Follows the page while it is dragged.
            int left = contentView != null ? contentView.getLeft() : 0;
            int top = contentView != null ? contentView.getTop() : 0;
            statusDrawable.setBounds(left, top, left + getWidth(), top + statusHeight + statusHeight / 2);
            statusDrawable.draw(canvas);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !finishing && child == getContentView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return isHorizontal() ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isHorizontal() ? 0 : getHeight();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (directionMode == FROM_LEFT) {
                return Math.max(0, Math.min(left, getWidth()));
            } else if (directionMode == FROM_RIGHT) {
                return Math.max(-getWidth(), Math.min(left, 0));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (directionMode == FROM_TOP) {
                return Math.max(0, Math.min(top, getHeight()));
            } else if (directionMode == FROM_BOTTOM) {
                return Math.max(-getHeight(), Math.min(top, 0));
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            contentTop = top;
            if (isHorizontal()) {
                dragFraction = getWidth() > 0 ? Math.abs(left) / (float) getWidth() : 0f;
            } else {
                dragFraction = getHeight() > 0 ? Math.abs(top) / (float) getHeight() : 0f;
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float flingVelocity = FLING_VELOCITY_DP * density;
            // Velocity towards the outside of the swipe direction.
            float outVelocity;
            switch (directionMode) {
                case FROM_LEFT:
                    outVelocity = xvel;
                    break;
                case FROM_RIGHT:
                    outVelocity = -xvel;
                    break;
                case FROM_TOP:
                    outVelocity = yvel;
                    break;
                case FROM_BOTTOM:
                    outVelocity = -yvel;
                    break;
                default:
                    outVelocity = 0;
            }
            boolean out = outVelocity > flingVelocity || (outVelocity >= 0 && dragFraction > FINISH_FRACTION);
            finishing = out;
            if (out) {
                dragHelper.settleCapturedViewAt(finalLeft(), finalTop());
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
            }
            ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && finishing) {
                finishActivity();
            }
        }
    }
}
