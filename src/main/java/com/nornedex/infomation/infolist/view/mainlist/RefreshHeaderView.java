/*
 * Shows a pull-to-refresh header that switches between an animation and a status text.
 * onFinishInflate finds both views and resets the header to its pull state. The pull, release and
 * refreshing methods keep the text hidden and choose between the small and the full animation.
 * showMessage hides the animation and shows a message in its place.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.RefreshGifView;

public class RefreshHeaderView extends RelativeLayout {

    /**
     * These labels are set on the status view while it is hidden, so only showMessage's text is
     * ever visible.
     */
    private String pullText = "下拉刷新";
    private String releaseText = "松开刷新";
    private String refreshingText = "正在刷新";

    private RefreshGifView animView;
    private TextView statusText;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        animView = (RefreshGifView) findViewById(R.id.anim_view);
        statusText = (TextView) findViewById(R.id.statusText);

        // Called here so the header starts in the pull state as soon as its children exist.
        resetHeader();
    }

    public void resetHeader() {
        animView.loadSmallGif();
        statusText.setText(pullText);
        statusText.setVisibility(GONE);
        animView.setVisibility(VISIBLE);
    }

    public void showPullDown() {
        animView.loadSmallGif();
        statusText.setVisibility(GONE);
        animView.setVisibility(VISIBLE);
        statusText.setText(pullText);
    }

    public void showRelease() {
        // This leaves the animation's visibility as it was, unlike showPullDown and
        // showRefreshing, which set it visible.
        animView.loadSmallGif();
        statusText.setVisibility(GONE);
        statusText.setText(releaseText);
    }

    public void showRefreshing() {
        animView.setVisibility(VISIBLE);
        // The full animation runs while refreshing; every other state loads the small one.
        animView.loadGif();
        statusText.setVisibility(GONE);
        statusText.setText(refreshingText);
    }

    public void showMessage(String message) {
        // Any exception from these view calls is caught and dropped, which can leave the header
        // partly switched.
        try {
            animView.clearAnimation();
            statusText.setVisibility(VISIBLE);
            statusText.setText(message);
            animView.setVisibility(GONE);
        } catch (Exception ex) {
        }
    }
}
