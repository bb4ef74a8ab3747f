/*
 * Hosts video content that the user can drag vertically. onInterceptTouchEvent claims the gesture
 * once vertical movement since the down exceeds touch slop; onTouchEvent then scrolls the layout
 * by 0.8 of each finger step. It also reports an alpha from 255 down to 155 as the offset grows
 * toward a 65dp threshold. On release, the host Activity is finished if the offset passed the
 * threshold or the fling was fast enough; otherwise the Scroller animates the offset back to zero
 * over 750 ms. scrollState, downY, activePointerId and the shared VelocityTracker carry the
 * gesture between the two touch methods.
 */
package com.nornedex.infomation.activity.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 这个布局作为容纳视频播放的容器，需要实现拖拽功能
 * 拖动时，视频渐变区域透明
 * 拖动距离从0到关闭阈值时，Alpha从255->155渐变
 */

public class VideoSnapLayout extends FrameLayout {
    private static class DecelerateQuintInterpolator implements Interpolator {
        public DecelerateQuintInterpolator() {
        }

        @Override
        public float getInterpolation(float t) {
            // Shifting t to t - 1 gives (t-1)^5 + 1, so 0 maps to 0 and 1 maps to 1, and t = 0.5
            // gives 0.96875: the motion moves fast first and slows sharply at the end.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    }

    public VideoSnapLayout(Context context) {
        super(context);
        init();
    }

    public VideoSnapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoSnapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 滑动相关控件和字段
    ///////////////////////////////////////////////////////////////////////////

    // 0：空闲，1：拖拽中
    protected int scrollState;
    /**
     * After the drag starts this holds the last seen finger Y, so each move scrolls only by the
     * step since the previous event.
     */
    protected float downX;
    protected float downY;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * -1 means no finger is being tracked; move handling is skipped until a down records one.
     */
    protected int activePointerId = -1;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private AlphaChangeListener alphaChangeListener;
    /**
     * Zero until init sets it to 65dp in pixels; onTouchEvent divides by it.
     */
    int closeThreshold = 0;

    ///////////////////////////////////////////////////////////////////////////
    // 构造时初始化相关参数
    ///////////////////////////////////////////////////////////////////////////

    void init() {
        scroller = new Scroller(getContext(), new DecelerateQuintInterpolator());
        scrollState = 0;
        setWillNotDraw(false);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // 65dp sets both the close distance and the range over which alpha fades.
        closeThreshold = dpToPx(65);
    }

    public int dpToPx(float dpSize) {
        // Rounds to the nearest pixel: at density 2.75, 65dp is 178.75 + 0.5 = 179.25, which
        // becomes 179.
        return (int) (dpSize * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 拦截点击事件
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Events seen during interception are also tracked, so the release velocity includes
        // movement from before the drag was claimed.
        addVelocityMovement(ev);

        final int action = ev.getAction();
        // ACTION_MOVE carries no pointer index bits, so the unmasked action is enough for this
        // check.
        if (action == MotionEvent.ACTION_MOVE && scrollState == 1) {
            // 正在拖拽，拦截touch事件
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // 活动的手指有了移动，需要进一步判断是否是拖动
                if (activePointerId != -1) {
                    handleDrag(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // 手指落点，记录活动的手指
                downX = ev.getX();
                downY = ev.getY();
                activePointerId = ev.getPointerId(0);
                // A running snap-back goes on, so a tap leaves no offset behind; handleDrag stops
                // it once a drag starts. The drag state is cleared either way.
                scrollState = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The tracker is dropped when a second finger lifts; the next event gets a new one
                // through addVelocityMovement.
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // 完成或取消，重置拖拽状态
            case MotionEvent.ACTION_UP:
                resetTouchState();
                break;
        }

        // 调用的超类方法，这个方法可以进一步检查touch事件以拦截
        return scrollState == 1 || super.onInterceptTouchEvent(ev);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 处理滑动事件
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        addVelocityMovement(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollState == 1) {
                    // Velocity is in pixels per second, capped at the platform maximum fling
                    // speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity(activePointerId);
                    // The content snaps back only when both distance and speed are small. For
                    // example, with a 179 px threshold, a slow release at scrollY -100 snaps back,
                    // while a fast flick at the same offset finishes the Activity.
                    if (Math.abs(getScrollY()) <= closeThreshold
                            && Math.abs(velocityY) <= minFlingVelocity) {
                        // 移动距离不够，则没关闭
                        snapBack();
                    } else {
                        // 关闭以致于Activity销毁
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).finish();
                        }
                    }
                }
                // The tracker and pointer are reset whether or not a drag happened, so the next
                // gesture starts fresh.
                resetTouchState();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollState == 1) {
                    int pointerIndex = ev.findPointerIndex(activePointerId);
                    // The tracked finger is no longer in this event; the event is still consumed.
                    if (pointerIndex == -1) {
                        return true;
                    }
                    float y = ev.getY(pointerIndex);
                    // Moving the finger 50 px down gives (downY - y) = -50, so the layout scrolls
                    // by -40 and the content follows the finger downward.
                    int yOffset = (int) ((downY - y) * 0.8f);
                    scrollBy(0, yOffset);
                    downY = y;
                    // The offset is clamped to the threshold before dividing. With |scrollY| = 90
                    // and a threshold of 179, fraction is about 0.497, so alpha is 204. At zero
                    // offset alpha is 255, and at or past the threshold it is 155.
                    float fraction = 1 - Math.min(Math.abs(getScrollY()), closeThreshold) / (float) closeThreshold;
                    int alpha = (int) (100 * fraction + 155);
                    // A listener must be set through setAlphaChangeListener before any drag
                    // reaches this line.
                    alphaChangeListener.onAlphaChanged(alpha);
                } else {
                    handleDrag(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                recycleVelocityTracker();
                break;
        }

        // Returning true for every event keeps the rest of the gesture coming to this layout.
        return true;
    }

    public void setAlphaChangeListener(AlphaChangeListener alphaChangeListener) {
        this.alphaChangeListener = alphaChangeListener;
    }

    public interface AlphaChangeListener {
        public void onAlphaChanged(int alpha);
    }

    protected void snapBack() {
        // Scrolls by the negative of the current offset to end at zero. Any running animation is
        // aborted first so it restarts from the current position, and invalidate starts the
        // computeScroll loop.
        int dy = -getScrollY();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(0, getScrollY(), 0, dy, 750);
        invalidate();
    }

    /**
     * 添加滑动过程影响到的velocity到该管理器的工具类中
     *
     * @param ev
     */
    private void addVelocityMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * 重置该管理器VelocityTracker
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    protected void handleDrag(MotionEvent event) {
        final int index = event.findPointerIndex(activePointerId);
        if (index != -1) {
            final float currentY = event.getY(index);
            final float dy = currentY - downY;
            final int diffY = (int) dy; // 带有符号的手指移动
            // Only vertical movement counts, so horizontal swipes never start a drag.
            if (Math.abs(diffY) > touchSlop) {
                scrollState = 1;
                // A running snap-back is stopped so it does not fight the drag.
                scroller.abortAnimation();
                // downY advances only when the drag starts, so the slop is compared with the
                // movement since the down.
                downY = currentY;
            }
        }

    }

    private void resetTouchState() {
        recycleVelocityTracker();
        scrollState = 0;
        activePointerId = -1;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current position and asks for another frame, until
        // computeScrollOffset reports the animation is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }
}
