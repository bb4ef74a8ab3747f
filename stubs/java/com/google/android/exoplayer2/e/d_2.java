package com.google.android.exoplayer2.e;

import android.net.Uri;

import com.google.android.exoplayer2.h.j;

/**
 * Stand-in for ExoPlayer 2.x's ExtractorMediaSource (obfuscated e.d), which isn't served: the
 * media at a Uri, read through the data source factory it was made with.
 */
public class d_2 implements f {

    private final Uri uri;
    private final j dataSourceFactory;

    d_2(Uri uri, j dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Used by the stand-in player. */
    public Uri getUri() {
        return uri;
    }

    /** Used by the stand-in player. */
    public j getDataSourceFactory() {
        return dataSourceFactory;
    }

    /** ExtractorMediaSource.Factory (obfuscated e.d.a). */
    public static class a_2 {

        private final j dataSourceFactory;

        public a_2(j dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** createMediaSource */
        public d_2 a(Uri uri) {
            return new d_2(uri, dataSourceFactory);
        }
    }
}
