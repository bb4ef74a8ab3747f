package com.google.android.exoplayer2.e;

/**
 * Stand-in for ExoPlayer 2.x's MediaSource (obfuscated e.f), which isn't served.
 */
public interface f {
}
