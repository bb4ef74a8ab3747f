package com.google.android.exoplayer2.h;

/**
 * Stand-in for ExoPlayer 2.x's DefaultBandwidthMeter (obfuscated h.h), which isn't served. The
 * stand-in player transfers no media, so there is nothing to measure.
 */
public class h {

    public h() {
    }
}
