/*
 * Footer row for a list that switches between a default prompt, a loading state and a plain status
 * text. When attached, it plays its Lottie animation if the first layout is showing. resetFooter
 * hides that first layout until showDefault makes it visible again. Its ListItem callbacks do
 * nothing.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.view.item.ListItem;

public class HotFooterView extends LinearLayout implements ListItem {

    private LottieAnimationView animView;
    private LinearLayout llContainer, firstLayout;
    private ProgressBar progressBar;
    private TextView statusText;
    private ImageView iconView;
    /**
     * Text restored by showDefault and resetFooter; showLoading and showStatus replace it.
     */
    private String defaultStatusText = "上滑浏览前一天";

    public HotFooterView(Context context) {
        this(context, null);
    }

    public HotFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every other method uses these fields, so the view must come from a layout that contains
     * these ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        animView = (LottieAnimationView) findViewById(R.id.footer_anim_view);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.statusText);
        firstLayout = (LinearLayout) findViewById(R.id.footer_layout_first);
        iconView = (ImageView) findViewById(R.id.footer_icon_view);

        showDefault();
    }

    public void showDefault() {
        firstLayout.setVisibility(VISIBLE);
        iconView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        statusText.setText(defaultStatusText);
    }

    /**
     * Hides only the progress bar and sets the text; the icon and first layout stay as they are.
     */
    public void showStatus(String status) {
        progressBar.setVisibility(GONE);
        statusText.setText(status);
    }

    /**
     * Cancels the animation before hiding its layout. Later calls skip this step because the
     * layout is already gone.
     */
    public void resetFooter() {
        if (firstLayout.getVisibility() != GONE) {
            animView.cancelAnimation();
            firstLayout.setVisibility(GONE);
        }

        iconView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        statusText.setText(defaultStatusText);
    }

    public void showLoading() {
        iconView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        statusText.setText("加载中...");
    }

    @Override
    public void setActive(View v, int what) {

    }

    @Override
    public void deactivate(View v, int what) {

    }

    /**
     * onFinishInflate runs before the view is attached, so firstLayout is set here. Reattaching
     * the footer restarts the animation while the first layout is still visible.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (firstLayout.getVisibility() == VISIBLE){
            animView.playAnimation();  // 加载显示为动画形式
        }
    }
}
