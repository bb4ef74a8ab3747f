/*
 * Holds one action record and uploads it. report wraps the record in a ModelData and runs a new
 * ContentReportStrategy on it from the SDK executor. getJson renders the record as a flat JSON
 * string, together with app and device details read at the moment it is called.
 */
package com.jalmelio.sdk.statistics.model;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.model.strategy.ContentReportStrategy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模型数据: 一条动作记录 (act, type), 以 JSON 上报
 */
public class Content {

    private String act = "";

    private String type = "";

    /**
     * Set when the object is created, not when it is reported or retried, so every upload of one
     * record carries the same time, in milliseconds, as a decimal string.
     */
    private final String timestamp = "" + System.currentTimeMillis();

    public void setAct(String act) {
        this.act = act;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * {"act","type","timestamp","ver","vcode","child","net","ipaddr"}, all strings; null if it
     * cannot be built.
     */
    public String getJson() {
        AppInfo appInfo = new AppInfo();
        DeviceInfo deviceInfo = new DeviceInfo();
        try {
            JSONObject json = new JSONObject();
            json.put("act", clean(act));
            json.put("type", clean(type));
            json.put("timestamp", timestamp);
            json.put("ver", clean(appInfo.getVersionName()));
            json.put("vcode", clean(appInfo.getVersionCode()));
            json.put("child", clean(appInfo.getChild()));
            // net is not passed through clean: getNetState must not return null, because only
            // JSONException is caught below.
            json.put("net", deviceInfo.getNetState().name());
            json.put("ipaddr", clean(deviceInfo.getIPAddress()));
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reports this record on the SDK's background thread; a failed report is retried a few times.
     * Before MxStatisticsAgent.init it is dropped.
     */
    public void report() {
        if (StatisticsConfig.getContext() == null) {
            Logger.d("mx_statistics_model", "Content.report() before init, dropped: " + act);
            return;
        }
        // Each report gets a fresh strategy, so its attempt count covers only this record's
        // retries.
        final ModelData modelData = new ModelData(this);
        StatisticsConfig.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                new ContentReportStrategy().report(modelData);
            }
        });
    }

    /**
     * Maps null to "" because org.json's put drops a key whose value is null; this keeps every key
     * present.
     */
    private static String clean(String value) {
        return value == null ? "" : value;
    }
}
