/*
 * Accumulates time across start/stop spans and sends the total, in whole seconds, to
 * MxStatisticsAgent under eventName, skipping totals under 2 seconds. Reporting closes a running
 * span first. durations is never cleared, so each report sends the running total.
 */
package com.nornedex.infomation.utils;

import android.text.TextUtils;

import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DurationStatistics {

    List<Long> durations = new ArrayList<Long>();
    String eventId = "";
    long startTime = 0;
    String eventName;
    /**
     * True after stop records a span, so the report methods don't add the open span a second time.
     */
    boolean paused = false;

    public DurationStatistics(String statisticsEventName) {
        eventName = statisticsEventName;
    }

    public void start() {
        paused = false;
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        if (startTime > 0) {
            // startTime is not reset, so another stop without a start adds a span measured from
            // the same start.
            long duration = System.currentTimeMillis() - startTime;
            durations.add(duration);
            paused = true;
        }
    }

    public void reportDuration() {
        if (!paused) {
            stop();
        }

        if (durations.size() > 0) {
            long sum = 0;
            for (Long duration : durations) {
                sum += duration;
            }
            // Integer division floors: spans of 1500 and 900 ms give 2400 ms, so 2 seconds are
            // reported; 1999 ms gives 1 and nothing is sent.
            int seconds = (int)(sum/1000);
            if(seconds >= 2){
                // With no eventId, the duration goes as a single key/value; otherwise id and
                // duration go together in one map.
                if (TextUtils.isEmpty(eventId)) {
                    MxStatisticsAgent.onEvent(eventName, "druation", seconds + "");
                } else {
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("id", eventId);
                    params.put("druation", seconds + "");
                    MxStatisticsAgent.onEvent(eventName, params);
                }
            }
        }
    }

    public void reportEvent(String key, String value) {
        if (!paused) {
            stop();
        }

        if (durations.size() > 0) {
            long sum = 0;
            for (Long duration : durations) {
                sum += duration;
            }
            int seconds = (int)(sum/1000);
            if(seconds >= 2){
                // Sends the caller's key and value; the total time only decides whether the event
                // is sent.
                MxStatisticsAgent.onEvent(eventName, key, value);
            }
        }
    }
}
