package com.google.android.exoplayer2.g;

import com.google.android.exoplayer2.h.h;

/**
 * Stand-in for ExoPlayer 2.x's DefaultTrackSelector (obfuscated g.c), which isn't served. The
 * stand-in player has no tracks to choose between.
 */
public class c_2 {

    final h bandwidthMeter;

    public c_2(h bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }
}
