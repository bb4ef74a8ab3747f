package com.nornedex.infomation.activity.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.utils.DensityUtils2;

/**
 * Status overlay laid over a list while the list has nothing to show. It is either loading (a
 * spinner and a message) or waiting for a retry (an icon and a message, after an error or an
 * empty result); a tap in the retry state calls the listener set with setOnRefreshListem. show()
 * and hide() put the overlay up and take it down, uncovering the content.
 *
 * The layouts declare it without children; it builds its own.
 */
public class LoadingLayout extends FrameLayout {

    private static final long FADE_DURATION = 300;

    /** the box holding icon, spinner and message; LoadingLayout2 moves it with setGravity */
    protected LinearLayout contentBox;
    private ImageView iconView;
    private ProgressBar progressBar;
    private TextView messageView;

    private OnClickListener refreshListener;
    private boolean refreshState = false;
    private int tagFlag = 0;

    public LoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setGravity(Gravity.CENTER_HORIZONTAL);

        int iconSize = DensityUtils2.dpToPx(96f);
        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconFrame.addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int spinnerSize = DensityUtils2.dpToPx(40f);
        iconFrame.addView(progressBar, new LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER));
        contentBox.addView(iconFrame, new LinearLayout.LayoutParams(iconSize, iconSize));

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.parseColor("#FF9E9E9E"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = DensityUtils2.dpToPx(8f);
        contentBox.addView(messageView, textParams);

        addView(contentBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The overlay takes every tap, so the list under it gets none; only the retry state acts
        // on them.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshState && refreshListener != null) {
                    refreshListener.onClick(LoadingLayout.this);
                }
            }
        });
        setLoading("");
    }

    /**
     * Loading state: the spinner and msg. Taps do nothing until setRefresh.
     */
    public void setLoading(String msg) {
        refreshState = false;
        iconView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        messageView.setText(msg);
    }

    /**
     * Retry state with the network-error icon.
     */
    public void setRefresh(String msg) {
        setRefresh(msg, R.drawable.network_error);
    }

    /**
     * Retry state with the given icon (an empty-result picture, for example); a tap now calls the
     * refresh listener.
     */
    public void setRefresh(String msg, int iconRes) {
        refreshState = true;
        progressBar.setVisibility(GONE);
        iconView.setImageResource(iconRes);
        iconView.setVisibility(VISIBLE);
        messageView.setText(msg);
    }

    /**
     * The listener gets taps on the overlay while it is in the retry state; the view passed is
     * this layout.
     */
    public void setOnRefreshListem(OnClickListener listener) {
        this.refreshListener = listener;
    }

    /**
     * A free marker for the caller (the comment panels keep 1 for an empty result and 2 for an
     * error in it); the layout itself never reads it.
     */
    public int getTagFlag() {
        return tagFlag;
    }

    public void setTagFlag(int tagFlag) {
        this.tagFlag = tagFlag;
    }

    /**
     * Puts the overlay up at once, cancelling a fade-out still running.
     */
    public void show() {
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    /**
     * Takes the overlay down at once.
     */
    public void hide() {
        hide(false);
    }

    /**
     * Takes the overlay down; with animate it fades out first (when it is showing at all).
     */
    public void hide(boolean animate) {
        animate().cancel();
        if (!animate || getVisibility() != VISIBLE) {
            setAlpha(1f);
            setVisibility(GONE);
            return;
        }
        animate().alpha(0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                if (!cancelled) {
                    setVisibility(GONE);
                    setAlpha(1f);
                }
            }
        }).start();
    }

    // The screens name show() and hide(animate) in several ways; these are those names.

    /** = {@link #show()} */
    public void showStatusView() {
        show();
    }

    /** = {@link #show()} */
    public void showStatus() {
        show();
    }

    /** = {@link #show()} */
    public void reset() {
        show();
    }

    /** = {@link #hide()} */
    public void hideStatusView() {
        hide();
    }

    /** = {@link #hide(boolean)} */
    public void hideStatusView(boolean animate) {
        hide(animate);
    }

    /** = {@link #hide(boolean)}: uncovers the content */
    public void showContent(boolean animate) {
        hide(animate);
    }

    /** = {@link #hide(boolean)}, the name UserFansActivity uses once its list has rows */
    public void setLoadMoreEnabled(boolean animate) {
        hide(animate);
    }
}
