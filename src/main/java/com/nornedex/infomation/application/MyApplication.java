package com.nornedex.infomation.application;

import android.app.Application;
import android.os.SystemClock;

import com.jalmelio.account.MxAccountClient;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.nornedex.infomation.net.api.ApiInterceptor;
import com.nornedex.infomation.net.utils.NetworkState;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.utils.TopicDbHelper;

import org.xutils.x;

/**
 * The app's Application (named in the manifest). Keeps itself for getInstance(), which the rest of
 * the app uses as its Context, and keeps the server's clock: ApiInterceptor writes ResponseTime
 * (the Date header of the last API answer, ms) and ResponseCurrentTime (elapsedRealtime when it
 * arrived), and currentTimeMillis() runs that clock on.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /** Server time of the last API answer, in ms; 0 until one has arrived. */
    public static long ResponseTime;

    /** SystemClock.elapsedRealtime() when that answer arrived. */
    public static long ResponseCurrentTime;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The server's time now: the last answer's server time plus the time elapsed since it arrived
     * (so a wrong phone clock does not matter), or the phone's time before any answer.
     */
    public static long currentTimeMillis() {
        if (ResponseTime <= 0) {
            return System.currentTimeMillis();
        }
        return ResponseTime + (SystemClock.elapsedRealtime() - ResponseCurrentTime);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MxStatisticsAgent.init(this);
        MxAccountClient.init(this);
        MXDownloadClient.init(this);
        // xUtils has to know the application before TopicDbHelper opens topics.db.
        x.Ext.init(this);
        ApiInterceptor.getInstance().init(this);
        TopicDbHelper.initDb();
        AuthManager.getInstance();
        NetworkState.getInstance().updateNetworkType();
    }
}
