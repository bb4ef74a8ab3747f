/*
 * Keeps one shared player for the whole app and moves it between PlayerView instances, so only one
 * view holds it at a time. play looks up or creates a PlaybackItem per URI in the items map and
 * saves the outgoing item's position before switching, so returning to a URI resumes where it
 * stopped. pause, detach and a screen-off broadcast also save the position. The playback-state
 * callback records the duration and resets the position when the media finishes. release detaches
 * the view, unregisters the receiver and clears the singleton, after which getInstance builds a
 * fresh instance.
 */
package com.nornedex.infomation.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.google.android.exoplayer2.ae;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.e.d_2;
import com.google.android.exoplayer2.e.f;
import com.google.android.exoplayer2.g.c_2;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h.h;
import com.google.android.exoplayer2.h.j;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.x;

import java.util.HashMap;

public class PlayerManager extends x.a_2 {

    /**
     * Shared by the data source factory below and the track selection factory built in the
     * constructor.
     */
    private static final h bandwidthMeter = new h();
    private static final j dataSourceFactory = new j("PlayerManager", bandwidthMeter);

    static PlayerManager instance = null;

    public static PlayerManager getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the singleton does not hold on to an
            // activity.
            instance = new PlayerManager(context.getApplicationContext());
        }
        return instance;
    }

    PlaybackItem currentItem;
    private final ae player;
    private PlayerView playerView;
    Context context;

    /**
     * Saves the position through pause when the screen turns off, whichever view is playing.
     */
    final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                PlayerManager.this.pause();
            }
        }
    };
    /**
     * Entries are only added, never removed, so each URI's media source and saved position persist
     * for the life of this instance.
     */
    final HashMap<String, PlaybackItem> items = new HashMap<>();

    private PlayerManager(Context context) {
        this.context = context;
        c_2 trackSelectionFactory = new c_2(bandwidthMeter);
        player = com.google.android.exoplayer2.j.a(new g_2(context, null), trackSelectionFactory);
        player.a(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered once per instance. release(), also called by destroy(), unregisters it.
        context.registerReceiver(screenOffReceiver, filter);
    }

    public void setVolume(boolean volume) {
        try {
            if (player != null) {
                player.a(volume ? 1.0f : 0f);
            }
        } catch (Exception e) {
        }
    }

    public void detach() {

        // Acts only while a view is attached; the position is saved only while playing, because
        // pause already saved it otherwise.
        if (playerView != null) {
            //记录上次播放的video的时间位置
            if (currentItem != null && player != null && isPlaying()) {
                currentItem.setPosition(player.n());
            }
            playerView.setPlayer(null);

            player.a(false);
            player.g();
            playerView = null;
            // Clearing currentItem sends the next play of the same URI down the full path, which
            // seeks to the saved position.
            currentItem = null;
        }
    }

    public void play(String uri, PlayerView playerView) {

        if (playerView == null || uri == null || player == null) {
            return;
        }

        // Fast path for the same URI and the same view while the view still holds the player: it
        // resumes from the saved position only when not already playing, then returns without
        // rebuilding anything.
        if (currentItem != null
                && currentItem.getUri().equals(uri)
                && playerView == this.playerView
                && playerView.getPlayer() != null)
        {
            //播放器没有处于“要播放但空闲”的状态
            if (!player.d() || player.c() != 1)
            {
                if (!isPlaying()) {
                    seekAndPlay(currentItem.getPosition(), true);
                }
                return;
            }
        }

        // Hands the player over from the previous view, saving that item's position first.
        if (this.playerView != null) {
            //记录上次播放的video的时间位置
            if (currentItem != null && isPlaying()) {
                currentItem.setPosition(player.n());
            }
            this.playerView.setPlayer(null);
            player.a(false);
            player.g();
        }

        // Reuses the cached item so its media source and saved position survive switching: playing
        // A, then B, then A again seeks A back to the position saved when B started.
        if (items.containsKey(uri)) {
            currentItem = items.get(uri);
        } else {
            currentItem = new PlaybackItem();
            currentItem.setUri(uri);
            currentItem.setMediaSource(buildMediaSource(currentItem));
            items.put(uri, currentItem);
        }

        this.playerView = playerView;
        playerView.setPlayer(player);

        // A freshly created item starts from the unset position marker.
        player.a(currentItem.getMediaSource());
        seekAndPlay(currentItem.getPosition(), true);
    }

    public void release() {
        if (playerView != null) {
            playerView.setPlayer(null);
        }

        if (player != null) {
            player.a(false);
            player.g();
            player.h();
        }
        // Clearing context makes a later release or destroy skip unregisterReceiver, so the
        // receiver is unregistered only once.
        if (screenOffReceiver != null && context != null) {
            context.unregisterReceiver(screenOffReceiver);
            context = null;
        }
        instance = null;
    }

    public void pause() {
        if (player != null) {
            if (currentItem != null && isPlaying()) {
                currentItem.setPosition(player.n());
            }
            player.a(false);
        }
    }

    public void resume() {
        if (player != null) {
            player.a(true);
        }

    }

    public void destroy() {
        release();
        // release has already cleared context, so this condition is false by now and the receiver
        // is not unregistered a second time.
        if (screenOffReceiver != null && context != null) {
            context.unregisterReceiver(screenOffReceiver);
        }
    }

    @Override
    public void a(af timeline, Object manifest, int reason) {
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // Case 3 stores the duration each time that state is reported; case 4 resets the saved
        // position to the unset marker, so the next play of this URI does not reuse the finished
        // position.
        switch (playbackState) {
            // The player is able to immediately play.
            case 3:
                if (currentItem != null && player != null) {
                    currentItem.setDuration(player.m());
                }
                break;
            // The player has finished playing the media.
            case 4:
                if (currentItem != null) {
                    currentItem.setPosition(-9223372036854775807L);
                }
                break;
        }

        if (playerView != null) {
            // Every state change is forwarded to the attached view after the current item is
            // updated.
            playerView.a(playWhenReady, playbackState);
        }
    }

    public boolean isPlaying() {
        // True only when player.d() holds and player.c() equals 3, the same value the state
        // callback above treats as able to play.
        return player.d() && player.c() == 3;
    }

    @Override
    public void b(int i) {

    }

    private void seekAndPlay(long position, boolean playWhenReady) {
        player.a(position);
        player.a(playWhenReady);
    }

    private static f buildMediaSource(PlaybackItem metaData) {
        // getUri returns empty rather than null for an unset URI, so parsing here never receives
        // null; every item shares the static data source factory.
        return new d_2.a_2(dataSourceFactory).a(Uri.parse(metaData.getUri()));
    }
}
