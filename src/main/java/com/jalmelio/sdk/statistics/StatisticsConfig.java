package com.jalmelio.sdk.statistics;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * 统计 SDK 的配置: 上下文, 收集服务器地址, 上报用的后台线程
 */
public class StatisticsConfig {

    /**
     * The collector; both clients (event and model) are built on it.
     */
    public static final String BASE_URL = "http://alc.newsapp.example/";

    private static final String EVENT_URL = BASE_URL + "event/report";

    private static final String MODEL_URL = BASE_URL + "model/report";

    private static volatile Context sContext;

    private static ScheduledExecutorService sExecutor;

    /**
     * Called by MxStatisticsAgent.init; keeps the application context.
     */
    static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The application context, or null before MxStatisticsAgent.init.
     */
    public static Context getContext() {
        return sContext;
    }

    public static String getEventUrl() {
        return EVENT_URL;
    }

    public static String getModelUrl() {
        return MODEL_URL;
    }

    /**
     * The one background thread that stores and reports; every request of the SDK runs on it,
     * one at a time.
     */
    public static synchronized ScheduledExecutorService getExecutor() {
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "mx_statistics");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return sExecutor;
    }
}
