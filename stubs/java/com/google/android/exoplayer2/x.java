package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.x's Player (obfuscated x), which isn't served. Real names in the
 * comments; playback states are 1 idle, 2 buffering, 3 ready, 4 ended.
 */
public interface x {

    /** addListener */
    void a(a_2 listener);

    /** setPlayWhenReady */
    void a(boolean playWhenReady);

    /** seekTo, in ms; the unset time (-9223372036854775807) seeks to the start. */
    void a(long positionMs);

    /** getPlaybackState */
    int c();

    /** getPlayWhenReady */
    boolean d();

    /** Player.DefaultEventListener (obfuscated x.a): every callback does nothing until overridden. */
    abstract class a_2 {

        /** onTimelineChanged */
        public void a(af timeline, Object manifest, int reason) {
        }

        /** onPlayerStateChanged */
        public void a(boolean playWhenReady, int playbackState) {
        }

        /** onPositionDiscontinuity */
        public void b(int reason) {
        }
    }
}
