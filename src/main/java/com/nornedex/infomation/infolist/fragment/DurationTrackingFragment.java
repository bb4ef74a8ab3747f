/*
 * Measures how long a page stays in use and reports it when the fragment is destroyed. Callers
 * drive the clock with resumeTiming and pauseTiming, and paused spans are removed by moving
 * startTime forward. onDestroy reports whole seconds under the configured event id and channel,
 * but only if tracking was enabled and more than two seconds passed.
 */
package com.nornedex.infomation.infolist.fragment;

import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;

/**
 * 用于驻留时长统计的Fragment
 */

public class DurationTrackingFragment extends Fragment {
    private boolean trackingEnabled = false;
    private String channel;
    private String eventId;
    private String pageName;
    private long startTime;
    private long pauseTime;

    public void setTrackingEnabled(boolean enabled) {
        trackingEnabled = enabled;
    }

    /**
     * Sets the page name, the statistics event id and the channel reported with the duration.
     */
    public void setTrackingInfo(String pageName, String eventId, String channel2) {
        channel = channel2;
        this.eventId = eventId;
        this.pageName = pageName;
    }

    public void resumeTiming() {
        // Example: started at 1000 ms, paused at 5000, resumed at 8000, so startTime becomes 1000
        // + 3000 = 4000 and the three paused seconds are not counted.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
        // shift the start so that the paused span is not counted
        if (pauseTime > 0) {
            startTime += SystemClock.elapsedRealtime() - pauseTime;
            pauseTime = 0;
        }
    }

    public void pauseTiming() {
        pauseTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        long duration;
        if (startTime > 0) {
            // If destroyed while paused, the pause instant ends the span. Division truncates, so
            // 2999 ms gives 2 and is not reported.
            long endTime = pauseTime > 0 ? pauseTime : SystemClock.elapsedRealtime();
            duration = (endTime - startTime) / 1000;
        } else {
            duration = 0;
        }
        if (trackingEnabled && duration > 2) {
            LinkedHashMap stat = new LinkedHashMap();
            stat.put("duration", "" + duration);
            stat.put("channel", channel);
            MxStatisticsAgent.onEvent(eventId, stat);
        }
    }
}
