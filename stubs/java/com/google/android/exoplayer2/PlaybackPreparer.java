package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.x's PlaybackPreparer, which isn't served: asked by the player view to
 * prepare again when play is pressed on an idle player.
 */
public interface PlaybackPreparer {

    void preparePlayback();
}
