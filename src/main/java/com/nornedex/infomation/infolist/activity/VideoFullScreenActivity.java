/*
 * Plays one feed card's video full screen with the system bars hidden. onCreate reads a serialized
 * MainListCardBean from the "data" extra and closes at once if it or its content is missing.
 * Otherwise setupPlayer hands the video URL and this screen's PlayerView to the PlayerManager
 * singleton, loads the cover into the player's extra image view and switches volume on. onPause
 * and onResume pause and resume that shared player. The overridden finish restores the bar flags,
 * detaches the player, sets volume back to false and closes with a fade.
 */
package com.nornedex.infomation.infolist.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.utils.ShareIntentHelper;
import com.nornedex.infomation.player.PlayerManager;

public class VideoFullScreenActivity extends AppCompatActivity implements View.OnClickListener {
    private MainListCardBean card;

    private RequestManager requestManager;
    private PlayerView playerView;
    private View fullscreenContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, 0);
        setContentView(R.layout.activity_video_fullscreen);
        fullscreenContent = findViewById(R.id.fullscreen_content);
        // Immersive-sticky hides the status and navigation bars until the user swipes; the layout
        // flags keep content laid out as if the bars were hidden, so it does not jump when they
        // reappear.
        fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        card = (MainListCardBean) getIntent().getSerializableExtra("data");
        // fullscreenContent is assigned above this check because the overridden finish uses it
        // even on this early exit; setupPlayer is skipped because it dereferences
        // card.content.video and card.content.cover.
        if (card == null || (card != null && card.content == null)) {
            Toast.makeText(this, "获取视频失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setupPlayer();
        }
    }

    private void setupPlayer() {
        requestManager = Glide.with(this);
        playerView = (PlayerView) findViewById(R.id.video_view);
        playerView.setExPlayerButtonSize(51);
        // The view calls this when it needs playback prepared again, and it repeats the same play
        // call that setupPlayer makes below.
        playerView.setPlaybackPreparer(new PlaybackPreparer() {
            @Override
            public void preparePlayback() {
                PlayerManager.getInstance(getApplicationContext())
                        .play(card.content.video.url, playerView);
            }
        });

        ImageView exPlayerView = playerView.getExPlayerView();
        if (exPlayerView != null) {
            // Integer.MIN_VALUE for both sizes is Glide's original-size value, so the cover is
            // decoded at its source dimensions rather than fitted to the view.
            requestManager.load(card.content.cover.url)
                    .asBitmap()
                    .animate(R.anim.crop_image_fade_anim)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(exPlayerView);
        }

        // Volume is turned on only for this screen; finish sets it back to false before leaving.
        PlayerManager.getInstance(getApplicationContext()).setVolume(true);
        PlayerManager.getInstance(getApplicationContext())
                .play(card.content.video.url, playerView);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                ShareIntentHelper.shareCard(card, this);
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is the application-wide singleton, so pausing here stops the video while this
        // activity is not in the foreground, and onResume continues it.
        PlayerManager.getInstance(getApplicationContext()).pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerManager.getInstance(getApplicationContext()).resume();
    }

    @Override
    public void finish() {
        // Clears the hide-navigation and fullscreen flags so the bars show again before the
        // transition, then releases the shared player from this view before super.finish;
        // overridePendingTransition has to follow finish for the fade to apply.
        fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        PlayerManager.getInstance(getApplicationContext()).detach();
        PlayerManager.getInstance(getApplicationContext()).setVolume(false);
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }
}
