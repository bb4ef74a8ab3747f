/*
 * Hosts one card's video: after inflation it finds the PlayerView and registers a listener whose
 * two callbacks either open the card in another screen or start playback after network checks.
 * setData must run before those callbacks or play(), since each reads cardBean; it binds the card,
 * loads its cover into the player's extra image and clears any player already set on the view. All
 * playback goes through the PlayerManager instance obtained with the application context, so play,
 * stop and the dialog's continue button act on one shared manager; resume and pause just delegate
 * to play and stop.
 */
package com.nornedex.infomation.infolist.view.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.MessageDetailActivity;
import com.nornedex.infomation.player.PlayerManager;
import com.nornedex.infomation.infolist.activity.VideoFullScreenActivity;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.utils.NetworkUtils;

public class CardVideoView extends RelativeLayout {

    private PlayerView playerView;

    public int mode;

    private MainListCardBean cardBean;
    /**
     * Source value forwarded to the full-screen screen; set through setFrom and read only when
     * that screen is opened.
     */
    private int from;

    public CardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mode = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        playerView = (PlayerView) findViewById(R.id.video_view);

        playerView.setOnExPlayerControlListem(new PlayerView.b_2() {
            @Override
            public void a() {
                // With a video URL the shared player is detached before the full-screen activity
                // starts, so playback is not left tied to this view; without a URL the card opens
                // in MessageDetailActivity instead.
                if (!TextUtils.isEmpty(cardBean.content.video.url)) {

                    PlayerManager.getInstance(getContext().getApplicationContext()).detach();

                    Intent intent = new Intent(getContext(), VideoFullScreenActivity.class);
                    // Concatenating with "" sends the value as a String extra, so 3 arrives as "3"
                    // rather than as an int.
                    intent.putExtra("from", "" + from);
                    intent.putExtra("data", cardBean);
                    getContext().startActivity(intent);

                } else if (TextUtils.isEmpty(cardBean.content.video.url)) {

                    Intent intent = new Intent(getContext(), MessageDetailActivity.class);
                    intent.putExtra("data", cardBean);
                    getContext().startActivity(intent);

                }
            }

            @Override
            public void b() {

                // With no network a short toast is shown and nothing plays.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), "网络连接失败!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // On Wi-Fi playback starts at once; on any other connection showMobileDataDialog
                // must be confirmed first.
                if (NetworkUtils.isWifi(getContext())) {
                    //check is WIFI state

                    PlayerManager.getInstance(getContext().getApplicationContext()).play(cardBean.content.video.url, playerView);
                } else {
                    showMobileDataDialog();
                }

            }
        });

    }

    public void setData(RequestManager requestManager, MainListCardBean item) {
        this.cardBean = item;

        // The extra image may be null, and then the cover load is skipped.
        ImageView extraImageView = playerView.getExPlayerView();

        // Glide loads the cover as a bitmap with a fade animation; Integer.MIN_VALUE for both
        // sizes asks for the image's original dimensions.
        if (extraImageView != null)
            requestManager.load(item.content.cover.url).asBitmap()
                    .animate(R.anim.crop_image_fade_anim)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(extraImageView);
        // Removing any player left on the view means the newly bound card shows its cover instead
        // of a player set up earlier.
        if (playerView.getPlayer() != null)
            playerView.setPlayer(null);

    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * The positive button dismisses the dialog and plays the bound card's URL; the negative button
     * only dismisses it.
     */
    private void showMobileDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("当前为非WIFI环境，是否使用流量观看视频？");

        builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PlayerManager.getInstance(getContext().getApplicationContext()).play(cardBean.content.video.url, playerView);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The automatic path runs only with a bound card and on Wi-Fi, and calls setVolume(false)
     * before playing, unlike the manual paths; off Wi-Fi it does nothing and shows no dialog.
     */
    public void play() {
        if ((cardBean != null) && NetworkUtils.isWifi(getContext())) {
            PlayerManager.getInstance(getContext().getApplicationContext()).setVolume(false);
            PlayerManager.getInstance(getContext().getApplicationContext()).play(cardBean.content.video.url, playerView);
        }
    }

    public void stop() {
        PlayerManager.getInstance(getContext().getApplicationContext()).detach();
    }

    /**
     * Resuming follows the same Wi-Fi and bound-card rule as play().
     */
    public void resume() {
        play();
    }

    public void pause() {
        stop();
    }
}
