package com.jalmelio.sdk.statistics;

import android.content.Context;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventStore;
import com.jalmelio.sdk.statistics.event.pb.model.Event;
import com.jalmelio.sdk.statistics.event.strategy.report.BatchReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.report.RealTimeReportStrategy;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 统计 SDK 的入口。
 *
 * Each event is built on the caller's thread (time, app and device info of that moment), then kept
 * in a file until the collector has taken it. onEvent reports in batches: BATCH_SIZE pending
 * events, or REPORT_DELAY_SECONDS after an event is kept, whichever comes first; after a failed
 * report the next try is RETRY_DELAY_SECONDS later. onEventNow reports at once; if that fails the
 * event joins the batch. Events recorded before init are dropped.
 */
public class MxStatisticsAgent {

    private static final String TAG = "mx_statistics_event";

    private static final String STORE_FILE = "mx_statistics/events.pb";

    private static final int BATCH_SIZE = 20;

    private static final long REPORT_DELAY_SECONDS = 10;

    private static final long RETRY_DELAY_SECONDS = 60;

    // The fields below are used on the SDK's background thread only.
    private static EventStore sStore;
    private static BatchReportStrategy sBatchStrategy;
    private static RealTimeReportStrategy sRealTimeStrategy;
    private static ScheduledFuture<?> sScheduled;
    private static boolean sBackoff;

    private static final Runnable REPORT_TASK = new Runnable() {
        @Override
        public void run() {
            sScheduled = null;
            reportPending();
        }
    };

    /**
     * Called once from Application.onCreate: keeps the application context, opens the store of
     * pending events under getFilesDir() and reports what an earlier run left there.
     */
    public static void init(Context context) {
        StatisticsConfig.setContext(context);
        new AppInfo();
        final File file = new File(StatisticsConfig.getContext().getFilesDir(), STORE_FILE);
        StatisticsConfig.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (sScheduled != null) {
                    sScheduled.cancel(false);
                    sScheduled = null;
                }
                sBackoff = false;
                sStore = new EventStore(file);
                sBatchStrategy = new BatchReportStrategy(sStore);
                sRealTimeStrategy = new RealTimeReportStrategy(sStore);
                if (sStore.size() > 0) {
                    schedule(0);
                }
            }
        });
    }

    public static void onEvent(String eventId) {
        record(eventId, null, false);
    }

    public static void onEvent(String eventId, String key, String value) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(key, value);
        record(eventId, map, false);
    }

    public static void onEvent(String eventId, Map<String, String> map) {
        record(eventId, map, false);
    }

    public static void onEventNow(String eventId, Map<String, String> map) {
        record(eventId, map, true);
    }

    private static void record(String eventId, Map<String, String> map, final boolean now) {
        if (StatisticsConfig.getContext() == null) {
            Logger.d(TAG, "MxStatisticsAgent: not initialised, dropped " + eventId);
            return;
        }
        // a copy: callers change their map after the call
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        if (map != null) {
            values.putAll(map);
        }
        final Event event = new Event(eventId, values);
        StatisticsConfig.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (sStore == null) {
                    return;
                }
                if (now) {
                    EventData eventData = new EventData();
                    eventData.getEntities().add(event);
                    sRealTimeStrategy.report(eventData);
                    if (sStore.size() > 0) {
                        schedule(sBackoff ? RETRY_DELAY_SECONDS : REPORT_DELAY_SECONDS);
                    }
                } else {
                    sStore.add(event);
                    if (sBackoff) {
                        schedule(RETRY_DELAY_SECONDS);
                    } else {
                        schedule(sStore.size() >= BATCH_SIZE ? 0 : REPORT_DELAY_SECONDS);
                    }
                }
            }
        });
    }

    /**
     * Runs a batch report in delaySeconds, unless one is already due sooner.
     */
    private static void schedule(long delaySeconds) {
        if (sScheduled != null) {
            if (sScheduled.getDelay(TimeUnit.SECONDS) <= delaySeconds) {
                return;
            }
            sScheduled.cancel(false);
        }
        sScheduled = StatisticsConfig.getExecutor().schedule(REPORT_TASK, delaySeconds, TimeUnit.SECONDS);
    }

    private static void reportPending() {
        if (sStore == null) {
            return;
        }
        sBatchStrategy.report(new EventData());
        sBackoff = sStore.size() > 0;
        Logger.d(TAG, "MxStatisticsAgent: pending after report " + sStore.size());
        if (sBackoff) {
            schedule(RETRY_DELAY_SECONDS);
        }
    }
}
