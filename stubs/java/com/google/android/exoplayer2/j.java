package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.x's ExoPlayerFactory (obfuscated j), which isn't served.
 */
public class j {

    /** newSimpleInstance */
    public static ae a(g_2 renderersFactory, com.google.android.exoplayer2.g.c_2 trackSelector) {
        return new ae(renderersFactory.context);
    }
}
