package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2.x's DefaultRenderersFactory (obfuscated g), which isn't served. The
 * stand-in player renders nothing, so this only carries the context.
 */
public class g_2 {

    final Context context;

    /** The second argument is the DRM session manager, which the app passes as null. */
    public g_2(Context context, Object drmSessionManager) {
        this.context = context;
    }
}
