/*
 * Toggle view that swaps its icon between confirm and add images and can play a Lottie animation
 * when switched on. onFinishInflate looks up both child views by id and attaches a listener. That
 * listener hides the icon while the animation runs, then restores the icon and hides the animation
 * view when it ends or is cancelled. setButtonSelected uses those views, so it must only be called
 * after inflation.
 */
package com.nornedex.infomation.infolist.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.nornedex.infomation.R;

public class FocusButtonView extends RelativeLayout{
    private ImageView iconView;
    private LottieAnimationView animView;
    /**
     * Last state applied through setButtonSelected, kept separately from the view's own selected
     * state so that repeated calls with the same value can be skipped.
     */
    private boolean selected;

    public FocusButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.focus_btn_img);
        animView = (LottieAnimationView) findViewById(R.id.focus_btn_anim);
        animView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                iconView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iconView.setVisibility(VISIBLE);
                animView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                iconView.setVisibility(VISIBLE);
                animView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setButtonSelected(boolean animation, boolean selected) {
        // Returns without doing anything when the state is unchanged, so a repeated true does not
        // replay the animation.
        if(this.selected != selected) {
            this.setSelected(selected);
            iconView.setImageResource(selected ? R.drawable.icon_confirm : R.drawable.icon_add);
            this.selected = selected;

            // The animation plays only when turning on with animation requested; turning off stops
            // it at once.
            if (animation) {
                if(selected) {
                    animView.setVisibility(VISIBLE);
                    animView.playAnimation();
                } else {
                    animView.cancelAnimation();
                    animView.setVisibility(GONE);
                }
            } else {
                // Without animation, any running animation is stopped and its view hidden, so only
                // the static icon shows.
                animView.cancelAnimation();
                animView.setVisibility(GONE);
            }
        }
    }


}
