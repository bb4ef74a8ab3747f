/*
 * Base for event upload strategies. reportData serializes the batch, posts it synchronously to the
 * event URL, and routes the outcome to the subclass's success or failure hook. Subclasses supply
 * report, prepareData, getType and both hooks.
 */
package com.jalmelio.sdk.statistics.event.strategy.report;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventTransferData;
import com.jalmelio.sdk.statistics.event.http.ApiRequest;
import com.jalmelio.sdk.statistics.event.http.ApiService;

public abstract class EventReportStrategy {

    /**
     * 上报数据, 成功调用 onReportSuccess(), 失败调用 onReportFailure()
     */
    public final boolean reportData(EventData eventData) {
        boolean result = false;
        // An empty batch sends nothing, calls neither hook and returns false.
        if (!eventData.getEntities().isEmpty()) {
            byte[] bytes = new EventTransferData(eventData).serialize();

            AppInfo appInfo = new AppInfo();
            try {
                ApiService apiService = ApiRequest.getInstance().create(ApiService.class);
                // execute() runs the call on the current thread. Any exception, including a
                // network failure, leaves result false. So does a non-2xx response, and in both
                // cases onReportFailure is called.
                result = apiService.report(StatisticsConfig.getEventUrl(), appInfo.getAppId(), appInfo.getUrlKey(), "1", "astrology", "event", appInfo.getVersionName(), appInfo.getChild(), bytes).execute().isSuccessful();
            } catch (Exception e) {
            }

            Logger.d("mx_statistics_event", "EventReportStrategy.reportData() size: " + eventData.getEntities().size());
            if (result) {
                onReportSuccess(eventData);
            } else {
                onReportFailure(eventData);
            }
            Logger.d("mx_statistics_event", "EventReportStrategy.reportData() result: " + result);
        }

        return result;
    }

    public abstract void report(EventData eventData);

    /**
     * Returns true unless a subclass overrides it.
     */
    public boolean isSatisfiedToReport(EventData eventData) {
        return true;
    }

    public abstract boolean prepareData(EventData eventData);

    // 上传成功的处理
    protected abstract void onReportSuccess(EventData eventData);

    // 上传失败的处理
    protected abstract void onReportFailure(EventData eventData);

    public abstract int getType();
}
