/*
 * Times how long the screen stays in the foreground and reports it to MxStatisticsAgent when the
 * activity is destroyed. The clock starts in onCreate, each pause is cut out by moving the start
 * time forward in onResume, and onDestroy turns the total into whole seconds. setEventID must run
 * before onDestroy, since it supplies both event ids and the optional item id.
 */
package com.nornedex.infomation.infolist.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.nornedex.infomation.activity.AnimationBaseActivity;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseActivity extends AnimationBaseActivity {

    /**
     * Start of the measured interval; onResume pushes it forward by each paused span, so
     * elapsedRealtime minus this counts foreground time.
     */
    private long activeStartTime;
    private long pausedTime;
    /**
     * When true, the enter event is sent even for visits of two seconds or less.
     */
    private boolean active = false;
    private String eventId;
    private String durationEventId;
    private String itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeStartTime = SystemClock.elapsedRealtime();
    }

    public void setActive(boolean active) {
        if(this.active && active) {
            return;
        }
        this.active = active;
    }

    public void setEventID(String enterEventId, String durationEventId, String itemId) {
        this.eventId = enterEventId;
        this.durationEventId = durationEventId;
        this.itemId = itemId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shift the start time by the time spent paused
        if(pausedTime>0) {
            // Example: paused at 10000 ms, resumed at 14000 ms, so a start of 5000 becomes 9000.
            activeStartTime += SystemClock.elapsedRealtime() - pausedTime;
            pausedTime = 0;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        pausedTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Time after the last onPause is counted too, because no onResume ran to subtract it.
        long duration = SystemClock.elapsedRealtime()-activeStartTime;
        // Integer division truncates, so 2999 ms gives 2 and 3500 ms gives 3.
        duration/=1000;
        Map<String,String> values = new LinkedHashMap<String, String>();
        if(!TextUtils.isEmpty(itemId)) {
            values.put("id", itemId);
        }
        if(active || duration>2) {
            MxStatisticsAgent.onEvent(eventId,values);
        }
        // The duration entry is added after the enter event has been sent.
        if(duration>2) {
            values.put("duration",""+duration);
            MxStatisticsAgent.onEvent(durationEventId,values);
        }
    }
}
