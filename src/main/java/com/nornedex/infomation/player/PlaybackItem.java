/*
 * Per-URI playback record kept by PlayerManager, holding the stored media source, the last saved
 * position, a duration and the URI.
 */
package com.nornedex.infomation.player;

import com.google.android.exoplayer2.e.f;

public class PlaybackItem {

    private f mediaSource;
    // -9223372036854775807L 表示未设置的时间
    private long position = -9223372036854775807L;
    private long duration = -9223372036854775807L;
    private String uri;

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUri() {
        // Never returns null, so callers can compare with equals directly; an unset URI reads as
        // empty.
        return uri == null ? "" : uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public f getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(f mediaSource) {
        this.mediaSource = mediaSource;
    }
}
