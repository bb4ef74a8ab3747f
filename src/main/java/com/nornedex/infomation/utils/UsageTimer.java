/*
 * Adds up reading time across start/stop spans. Once the total reaches 4 minutes, every later
 * start and stop asks ReadRecordManager for the read-time reward. The reward callbacks are empty,
 * so the outcome is ignored.
 */
package com.nornedex.infomation.utils;

import android.content.Context;

import com.nornedex.infomation.user.gold.ReadCallback;
import com.nornedex.infomation.user.gold.ReadRecordManager;

import java.util.ArrayList;
import java.util.List;

public class UsageTimer implements ReadCallback {

    List<Long> durations = new ArrayList<Long>();
    long startTime = 0;
    private Context context;

    public UsageTimer(Context context) {
        this.context = context;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        // A null context skips the reward request, even past the threshold.
        if(context != null && isOverThreshold()) {
            ReadRecordManager.fetchReadTimeReward(context, this);
        }
    }

    public void stop() {
        // startTime is not reset, so two stops in a row both count from the same start.
        if (startTime > 0) {
            long duration = System.currentTimeMillis() - startTime;
            durations.add(duration);
        }
        if(context != null && isOverThreshold()) {
            ReadRecordManager.fetchReadTimeReward(context, this);
        }
    }

    public boolean isOverThreshold() {
        if (durations.size() > 0) {
            long sum = 0;
            for (Long duration : durations) {
                sum += duration;
            }
            int seconds = (int)(sum/1000);
            // 4*60 = 240 seconds. Spans of 180 s and 90 s total 270 s and pass, while 239.9 s
            // floors to 239 and fails.
            if (seconds >= 4*60) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onSuccess(boolean hasTodayReaded, int gold) {

    }

    @Override
    public void onFailure(int status, String errorMsg) {

    }
}
