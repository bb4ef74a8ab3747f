package com.google.android.exoplayer2.h;

/**
 * Stand-in for ExoPlayer 2.x's DefaultHttpDataSourceFactory (obfuscated h.j), which isn't served:
 * keeps the user agent the code gives, which the stand-in player sends when it reads a source's
 * duration.
 */
public class j {

    private final String userAgent;
    private final h listener;

    public j(String userAgent, h listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    /** Used by the stand-in player. */
    public String getUserAgent() {
        return userAgent;
    }
}
