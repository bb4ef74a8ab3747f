package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.e.d_2;
import com.google.android.exoplayer2.e.f;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 2.x's SimpleExoPlayer (obfuscated ae), which isn't served. A player is a
 * renderer, so this one renders nothing: it keeps the player's state and tells the listeners the
 * code registered of each change, on the thread that made it. prepare moves it to buffering (2),
 * then, once the looper runs, to ready (3) with the duration the platform's metadata reader finds
 * for the source's Uri (unset when it finds none). While ready and asked to play, the position
 * follows the clock, and reaching a known duration ends playback (4). Real names in the comments.
 */
public class ae implements x {

    /** C.TIME_UNSET */
    private static final long TIME_UNSET = -9223372036854775807L;
    /** Player.DISCONTINUITY_REASON_SEEK */
    private static final int DISCONTINUITY_REASON_SEEK = 1;

    private final Context context;
    private final Handler handler;
    private final CopyOnWriteArraySet<x.a_2> listeners = new CopyOnWriteArraySet<>();

    private int state = 1;
    private boolean playWhenReady;
    private float volume = 1f;
    private f source;
    private long duration = TIME_UNSET;
    /** The position at positionTime (elapsed realtime). */
    private long position;
    private long positionTime;
    private boolean released;

    private final Runnable becomeReady = new Runnable() {
        @Override
        public void run() {
            if (state == 2 && source != null) {
                if (duration == TIME_UNSET) {
                    duration = readDuration(source);
                }
                setState(3);
            }
        }
    };

    private final Runnable reachEnd = new Runnable() {
        @Override
        public void run() {
            if (state == 3 && playWhenReady && duration != TIME_UNSET) {
                rebase();
                position = duration;
                setState(4);
            }
        }
    };

    ae(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void a(x.a_2 listener) {
        if (!released && listener != null) {
            listeners.add(listener);
        }
    }

    /** setVolume */
    public void a(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    @Override
    public void a(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        rebase();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        notifyStateChanged();
    }

    @Override
    public void a(long positionMs) {
        rebase();
        position = positionMs == TIME_UNSET ? 0 : Math.max(0, positionMs);
        if (duration != TIME_UNSET) {
            position = Math.min(position, duration);
        }
        for (x.a_2 listener : listeners) {
            listener.b(DISCONTINUITY_REASON_SEEK);
        }
        if (state == 3 || state == 4) {
            // A seek buffers again before playing on.
            setState(2);
            handler.post(becomeReady);
        }
        scheduleEnd();
    }

    /** prepare */
    public void a(f mediaSource) {
        if (released) {
            return;
        }
        handler.removeCallbacks(becomeReady);
        rebase();
        source = mediaSource;
        duration = TIME_UNSET;
        position = 0;
        setState(2);
        handler.post(becomeReady);
    }

    @Override
    public int c() {
        return state;
    }

    @Override
    public boolean d() {
        return playWhenReady;
    }

    /** stop */
    public void g() {
        handler.removeCallbacks(becomeReady);
        handler.removeCallbacks(reachEnd);
        source = null;
        setState(1);
    }

    /** release */
    public void h() {
        handler.removeCallbacks(becomeReady);
        handler.removeCallbacks(reachEnd);
        rebase();
        listeners.clear();
        source = null;
        state = 1;
        released = true;
    }

    /** getDuration */
    public long m() {
        return duration;
    }

    /** getCurrentPosition */
    public long n() {
        if (state != 3 || !playWhenReady) {
            return position;
        }
        long now = position + SystemClock.elapsedRealtime() - positionTime;
        return duration == TIME_UNSET ? now : Math.min(now, duration);
    }

    private void rebase() {
        position = n();
        positionTime = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        rebase();
        state = newState;
        scheduleEnd();
        notifyStateChanged();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(reachEnd);
        if (state == 3 && playWhenReady && duration != TIME_UNSET) {
            handler.postDelayed(reachEnd, Math.max(0, duration - n()));
        }
    }

    private void notifyStateChanged() {
        for (x.a_2 listener : listeners) {
            listener.a(playWhenReady, state);
        }
    }

    /** The duration the platform's metadata reader gives for the source's Uri, or unset. */
    private static long readDuration(f mediaSource) {
        if (!(mediaSource instanceof d_2) || ((d_2) mediaSource).getUri() == null) {
            return TIME_UNSET;
        }
        d_2 source = (d_2) mediaSource;
        Map<String, String> headers = new HashMap<>();
        if (source.getDataSourceFactory() != null && source.getDataSourceFactory().getUserAgent() != null) {
            headers.put("User-Agent", source.getDataSourceFactory().getUserAgent());
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source.getUri().toString(), headers);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? TIME_UNSET : Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
