/*
 * Reports one ModelData and, after each failure, schedules the same report on the SDK executor 60
 * seconds later, until MAX_ATTEMPTS sends have been made. The attempt count lives in the instance,
 * so one instance serves one record.
 */
package com.jalmelio.sdk.statistics.model.strategy;

import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.model.ModelData;

import java.util.concurrent.TimeUnit;

/**
 * 模型数据的上报: 立即上报, 失败后隔一段时间重试, 最多 MAX_ATTEMPTS 次
 */
public class ContentReportStrategy extends ModelReportStrategy {

    private static final int MAX_ATTEMPTS = 3;

    private static final long RETRY_DELAY_SECONDS = 60;

    private int attempts;

    @Override
    public boolean report(ModelData modelData) {
        // The count goes up before the send so that the failure check sees this attempt: after the
        // third failure attempts is 3, no retry is scheduled, and at most three sends happen.
        attempts++;
        return super.report(modelData);
    }

    @Override
    protected void onReportSuccess(ModelData modelData) {
    }

    @Override
    protected void onReportFailure(final ModelData modelData) {
        if (attempts >= MAX_ATTEMPTS) {
            Logger.d("mx_statistics_model", "ContentReportStrategy: given up after " + attempts + " attempts");
            return;
        }
        StatisticsConfig.getExecutor().schedule(new Runnable() {
            @Override
            public void run() {
                // Calls this class's report rather than super's, so the retry is counted.
                report(modelData);
            }
        }, RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
    }
}
