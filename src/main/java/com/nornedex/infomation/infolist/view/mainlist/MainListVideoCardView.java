/*
 * Shows a video card with a player and an optional caption. bindViews shows the caption only when
 * its trimmed text is non-empty, passes the source and the item to the player, and sizes the
 * player to 16:9. The card's lifecycle hooks drive playback: shown and hidden start and stop it,
 * and entering and leaving the list resume and pause it.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.view.video.CardVideoView;
import com.nornedex.infomation.utils.DensityUtils2;

public class MainListVideoCardView extends MainListBaseCardView {
    private TextView contentText;
    private CardVideoView videoView;

    public MainListVideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentText = (TextView) findViewById(R.id.text_content);
        videoView = (CardVideoView) findViewById(R.id.layout_video_player);
    }

    @Override
    public void bindViews(boolean isHot) {
        super.bindViews(isHot);
        // A description made only of whitespace hides the caption, though the untrimmed text is
        // still set below.
        if (!TextUtils.isEmpty(getData().content.desc.trim())) {
            contentText.setVisibility(VISIBLE);
        } else {
            contentText.setVisibility(GONE);
        }
        videoView.setFrom(getFrom());
        contentText.setText(getData().content.desc);

        videoView.setData(glideRequestManager, getData());
        updateVideoHeight();

    }

    // Sizes the player to a 16:9 area of the card's width
    private int updateVideoHeight() {
        // Before the player is first measured, its width is taken as the screen width minus 24 dp.
        // If 24 dp is 72 px on a 1080 px screen, the width is 1008 px and the height 1008 / 16 * 9
        // = 567 px.
        int itemWidth = videoView.getMeasuredWidth() > 0 ? videoView.getMeasuredWidth() : (getResources().getDisplayMetrics().widthPixels - DensityUtils2.dp2px(24.0F));
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.height = (int) (1.0F * itemWidth / 16 * 9);
        videoView.setLayoutParams(layoutParams);
        return layoutParams.height;
    }

    @Override
    public void onCardShown() {
        super.onCardShown();
        videoView.play();
    }

    @Override
    public void onCardHidden() {
        super.onCardHidden();
        videoView.stop();
    }

    @Override
    public void onEnterList() {
        super.onEnterList();
        videoView.resume();
    }

    @Override
    public void onLeaveList() {
        super.onLeaveList();
        videoView.pause();
    }
}
