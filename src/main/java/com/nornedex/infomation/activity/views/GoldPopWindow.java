/*
 * An overlay that briefly shows a "+N金币" label with a Lottie animation. setGoldText makes the view
 * visible, plays the animation, sets the text and posts a 2.5-second task that cancels the
 * animation and hides the view. Calls are ignored while detached, when the children were not
 * found, when the text is empty, or while a popup is already showing. Touches never reach this
 * view or its children.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nornedex.infomation.R;

public class GoldPopWindow extends FrameLayout {

    private LottieAnimationView animationView;
    private TextView goldText;

    /**
     * Tracked through attach and detach so setGoldText does nothing when the view is off screen.
     */
    boolean attached = false;

    public GoldPopWindow(Context context) {
        super(context);
    }

    public GoldPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoldPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGoldText(String gold) {
        if (!attached) {
            return;
        }
        // Because of the visibility check, a second call within the 2.5-second window is dropped,
        // not queued.
        if (goldText != null && !TextUtils.isEmpty(gold) && getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (animationView != null) {
                animationView.playAnimation();
            }
            goldText.setText("+" + gold + "金币");
            // Posting on goldText runs the hide task on the UI thread after the delay.
            goldText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animationView != null) {
                        animationView.cancelAnimation();
                    }
                    setVisibility(GONE);
                }
            }, 2500L);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If either id is missing from the inflated layout, the field stays null and setGoldText
        // does nothing.
        animationView = (LottieAnimationView) findViewById(R.id.mLottieAnimationView);
        goldText = (TextView) findViewById(R.id.tv_gold);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means no touch is handled here, and touches fall
        // through to the views underneath.
        return false;
    }
}
