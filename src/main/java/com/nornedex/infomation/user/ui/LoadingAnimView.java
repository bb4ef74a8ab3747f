/*
 * Draws a looping loading face from two bitmaps, eyes and eyebrows, whose positions a
 * ValueAnimator moves along a fixed path. The bitmaps and the animator are created in
 * onFinishInflate, and the animator is started there. Each animator tick writes new dp-based
 * coordinates into four shared fields and invalidates the view. onDraw paints both bitmaps at
 * those coordinates. Visibility changes and detaching cancel or restart the same animator
 * instance.
 */
package com.nornedex.infomation.user.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nornedex.infomation.R;
import com.nornedex.infomation.utils.DisplayUtils;

public class LoadingAnimView extends View {

    /**
     * Decoded once in onFinishInflate and never reassigned, so onDraw relies on inflation having
     * happened first.
     */
    private Bitmap eyesBitmap;
    private Bitmap eyebrowsBitmap;

    private ValueAnimator animator;
    /**
     * Pixel offsets inside the view. The start values equal the last hold phase of the loop, so
     * the first frame and each restart look the same.
     */
    private float eyeX = DisplayUtils.dpToPx(13);
    private float eyeY = DisplayUtils.dpToPx(25);
    private float browX = DisplayUtils.dpToPx(10.5f);
    private float browY = DisplayUtils.dpToPx(15.5f);

    public LoadingAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Eyes are painted first, so the eyebrows land on top wherever the two overlap; a null
        // Paint draws with default settings.
        canvas.drawBitmap(eyesBitmap, eyeX, eyeY, null);
        canvas.drawBitmap(eyebrowsBitmap, browX, browY, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bitmaps and animator must exist before start(), because the first update tick ends in
        // invalidate() and onDraw.
        loadBitmaps();
        initAnimator();
        // Runs as soon as the view is inflated. The animator is cancelled when the view is hidden
        // or detached, and starts over when it is shown or attached again.
        animator.start();
    }

    private void loadBitmaps() {
        eyesBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.v4_loading_eyes);
        eyebrowsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.v4_loading_eyebrows);
    }

    /**
     * The null check covers calls made before onFinishInflate has created the animator.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE stops the loop, whether INVISIBLE or GONE. Attaching reports
        // the view's own visibility here too.
        if (visibility != View.VISIBLE) {
            cancelAnimation();
        } else if (animator != null && !animator.isStarted() && isShown()) {
            // isStarted() keeps a running loop from being restarted at frame 0, and isShown() also
            // requires every ancestor to be visible.
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    private void initAnimator(){
        // 81 integer steps over 2666 ms, about 33 ms per step, repeated forever with linear
        // timing. Each step range below is one phase: 0–12 move, 13–22 hold, 23–32 move, 33–40
        // hold, 41–50 move, 51–58 hold, 59–68 move, 69–80 hold.
        animator = ValueAnimator.ofInt(0, 80);
        animator.setDuration(2666);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every branch sets all four fields, so the drawing depends only on the current
                // value and not on earlier frames.
                int value = (int) animation.getAnimatedValue();
                if (value <= 12) {
                    // 眼睛向左上方、眉毛向上动画
                    float ratio = value / 12.0f;
                    // Example: value 6 gives ratio 0.5, so eyes are at 11,24 dp and brows at
                    // 10.5,14.25 dp. At value 12 the eyes reach 9,23, matching the hold that
                    // follows.
                    eyeX = DisplayUtils.dpToPx(13 - (ratio * 4));
                    eyeY = DisplayUtils.dpToPx(25 - (ratio * 2));
                    browX = DisplayUtils.dpToPx(10.5f);
                    browY = DisplayUtils.dpToPx(15.5f - (ratio * 2.5f));
                } else if (value <= 22) {
                    // 都静止
                    eyeX = DisplayUtils.dpToPx(9);
                    eyeY = DisplayUtils.dpToPx(23);
                    browX = DisplayUtils.dpToPx(10.5f);
                    browY = DisplayUtils.dpToPx(13);
                } else if (value <= 32) {
                    // 眼睛向右动画
                    value -= 22;
                    // The value is shifted to start at 0 for this phase. For example, 27 becomes
                    // 5, ratio 0.5, and eyeX 13 dp; at 32 the eyes reach 17 dp, where the next
                    // hold begins.
                    float ratio = value / 10.0f;
                    eyeX = DisplayUtils.dpToPx(9 + (ratio * 8));
                    eyeY = DisplayUtils.dpToPx(23);
                    browX = DisplayUtils.dpToPx(10.5f);
                    browY = DisplayUtils.dpToPx(13);
                } else if (value <= 40) {
                    // 都静止
                    eyeX = DisplayUtils.dpToPx(17);
                    eyeY = DisplayUtils.dpToPx(23);
                    browX = DisplayUtils.dpToPx(10.5f);
                    browY = DisplayUtils.dpToPx(13);
                } else if (value <= 50) {
                    // 眼睛向左下方动画
                    value -= 40;
                    // Example: 45 becomes 5, ratio 0.5, giving eyes at 15,25.5 dp and brows at
                    // 14.25 dp. At 50 the values are 13,28 and 15.5, matching the next hold.
                    float ratio = value / 10.0f;
                    eyeX = DisplayUtils.dpToPx(17 - (ratio * 4));
                    eyeY = DisplayUtils.dpToPx(23 + (ratio * 5));
                    browX = DisplayUtils.dpToPx(10.5f);
                    browY = DisplayUtils.dpToPx(13 + (ratio * 2.5f));
                } else if (value <= 58) {
                    // 都静止
                    eyeX = DisplayUtils.dpToPx(13);
                    eyeY = DisplayUtils.dpToPx(28);
                    browX = DisplayUtils.dpToPx(10.5f);
                    browY = DisplayUtils.dpToPx(15.5f);
                } else if (value <= 68) {
                    // 眼睛向上动画
                    value -= 58;
                    // At 68 the ratio is 1 and eyeY reaches 25 dp, so the final hold and the field
                    // defaults continue without a jump.
                    float ratio = value / 10.0f;
                    eyeX = DisplayUtils.dpToPx(13);
                    eyeY = DisplayUtils.dpToPx(28 - (ratio * 3));
                    browX = DisplayUtils.dpToPx(10.5f);
                    browY = DisplayUtils.dpToPx(15.5f);
                } else {
                    // 都静止
                    eyeX = DisplayUtils.dpToPx(13);
                    // Same coordinates as the field initializers, so RESTART back to value 0 does
                    // not visibly jump.
                    eyeY = DisplayUtils.dpToPx(25);
                    browX = DisplayUtils.dpToPx(10.5f);
                    browY = DisplayUtils.dpToPx(15.5f);
                }
                // Schedules onDraw with the new coordinates; without it the fields would change
                // but the picture would not.
                invalidate();
            }
        });
    }

}
