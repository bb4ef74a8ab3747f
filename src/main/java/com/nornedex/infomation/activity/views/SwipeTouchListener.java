/*
 * Classifies a touch gesture as a vertical swipe and, when the gesture ends, calls an overridable
 * hook for its direction. onTouch keeps the running offset from the down point in totalDeltaX and
 * totalDeltaY. A move marks the gesture vertical once the vertical offset exceeds both the
 * horizontal offset and the system touch slop. Up or cancel then fires onSwipeDown or onSwipeUp
 * for a vertical gesture and clears the state. The listener always returns false, so it observes
 * events without consuming them.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动事件联动监听
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Sums of per-move steps, so they equal the net offset from the down point; zeroed on each
     * down, up and cancel.
     */
    private float totalDeltaY = 0;
    private float totalDeltaX = 0;
    private float lastY;
    private float lastX;
    private int touchSlop;
    /**
     * Once set true during a gesture it stays true until up or cancel, even if the finger later
     * drifts sideways.
     */
    boolean verticalSwipe = true;

    public SwipeTouchListener(final Context mContext) {
        final ViewConfiguration configuration = ViewConfiguration.get(mContext);
        // Distance in pixels a finger must travel before movement counts, scaled for the screen
        // density.
        touchSlop = configuration.getScaledTouchSlop();
    }

    protected void onSwipeUp() {
    }

    protected void onSwipeDown() {
    }

    private void resetState() {
        this.verticalSwipe = false;
        totalDeltaX = 0;
        totalDeltaY = 0;
        lastX = 0;
        lastY = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
                totalDeltaX = 0;
                totalDeltaY = 0;
                this.verticalSwipe = false;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (this.verticalSwipe) {
                    // Screen y grows downward, so a positive sum means the finger moved down; a
                    // zero or negative sum falls to onSwipeUp.
                    if (totalDeltaY > 0.0f) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
                resetState();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();
                totalDeltaX += x - lastX;
                totalDeltaY += y - lastY;
                float absDeltaX = Math.abs(totalDeltaX);
                float absDeltaY = Math.abs(totalDeltaY);
                // Example: with a slop of 16, moves totalling dx 5 and dy -20 mark a vertical
                // swipe, which ends as onSwipeUp.
                if (absDeltaY > absDeltaX && absDeltaY > touchSlop) {
                    this.verticalSwipe = true;
                }
                lastX = x;
                lastY = y;
                break;
            }
            default:
                break;
        }

        return false;
    }
}
