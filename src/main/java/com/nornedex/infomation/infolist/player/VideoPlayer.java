package com.nornedex.infomation.infolist.player;

import android.content.Context;
import android.view.Surface;

import com.nornedex.infomation.player.PlayerManager;

/**
 * The list's view of the app's one shared player (PlayerManager), for views that show video on a
 * Surface. The player renders nothing (it is the ExoPlayer stand-in), so the surface is only kept
 * as the display the video is shown on, and the player reports no video size, so the size
 * listener is kept for when one is known.
 */
public class VideoPlayer {

    private final Context context;

    private Surface surface;

    private VideoSizeListener videoSizeListener;

    VideoPlayer(Context context) {
        this.context = context;
    }

    /**
     * The surface stays owned by the caller: it is neither released here nor when it is destroyed.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Without the display it was shown on, the shared player pauses. PlayerManager.pause saves the
     * playing item's position, so playback can go on from there. Nothing happens when no surface
     * was set.
     */
    public void onSurfaceDestroyed() {
        if (surface != null) {
            surface = null;
            // Looked up each time: after PlayerManager.release the old instance must not be used.
            PlayerManager.getInstance(context).pause();
        }
    }

    /**
     * One listener at a time; a new one replaces the last.
     */
    public void setVideoSizeListener(VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }
}
