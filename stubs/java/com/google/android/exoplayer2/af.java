package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.x's Timeline (obfuscated af), which isn't served. The app names it only
 * as a listener parameter; the stand-in player has no timeline to report.
 */
public abstract class af {
}
