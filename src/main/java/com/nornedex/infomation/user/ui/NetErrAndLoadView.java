/*
 * Switches one panel between a loading state (Lottie animation), a network-error state and an
 * empty-topic state by toggling the loading layout, icon and retry button. Taps are reported as
 * integer events to a ViewEvents.ChildEventListener: the retry button sends 5, and the whole view
 * sends 0 after a network error. setOnChildViewListener should be called before showNetworkError,
 * because that method installs its tap handler only when a listener is already present.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nornedex.infomation.R;

public class NetErrAndLoadView extends LinearLayout implements ViewEvents.ParentEventListener {
    private TextView titleView;
    private ImageView iconView;
    private TextView retryButton;
    /**
     * Receives the integer tap events; while it is null, taps are ignored.
     */
    private ViewEvents.ChildEventListener listener;

    private RelativeLayout loadingLayout;
    private LottieAnimationView loadingAnim;

    public NetErrAndLoadView(Context context) {
        this(context,null);
    }

    public NetErrAndLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading_anim);
        loadingAnim = (LottieAnimationView) findViewById(R.id.loading_view);
        titleView = (TextView) findViewById(R.id.textView);
        iconView = (ImageView) findViewById(R.id.imageView);
        retryButton = (TextView) findViewById(R.id.loading_btn_focus);

        // The listener is read at tap time, so it may be set after inflation.
        retryButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onEvent(5);
                }
            }
        });
    }

    /**
     * Hides the icon and retry button and starts the animation; the other show methods pause it
     * again.
     */
    public void showLoading(String msg){
        retryButton.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
        loadingAnim.playAnimation();
        iconView.setVisibility(GONE);
        titleView.setText(msg);
    }

    public void setImageResource(int res){
        iconView.setImageResource(res);
    }

    public void setMsg(String msg){
        titleView.setText(msg);
    }

    /**
     * Shows the no_topic icon, a fixed string and the retry button; setImageResource and setMsg
     * can override the icon and text afterwards.
     */
    public void showEmptyTopic(){
        loadingLayout.setVisibility(GONE);
        loadingAnim.pauseAnimation();
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.no_topic);
        retryButton.setVisibility(VISIBLE);
        titleView.setText(getContext().getString(R.string.no_follow_topic));
    }

    public void showNetworkError(String msg){
        retryButton.setVisibility(GONE);
        loadingLayout.setVisibility(GONE);
        loadingAnim.pauseAnimation();
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.network_error);
        titleView.setText(msg);

        // The whole-view tap is installed only if a listener exists at this moment.
        if (listener != null){
            setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onEvent(0);
                    // Removing the handler after sending event 0 means one error screen yields at
                    // most one event until showNetworkError runs again.
                    NetErrAndLoadView.this.setOnClickListener(null);
                }
            });
        }
    }

    @Override
    public void setOnChildViewListener(ViewEvents.ChildEventListener listener) {
        this.listener = listener;
    }

    /**
     * Events from the parent are accepted and ignored.
     */
    @Override
    public void onParentEvent(int event) {

    }
}
