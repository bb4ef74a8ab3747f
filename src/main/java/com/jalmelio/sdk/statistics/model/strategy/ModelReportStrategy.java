/*
 * Base for model upload strategies. report posts the model entity's JSON synchronously to the
 * model URL with the model app id and key. It then calls onReportSuccess or onReportFailure
 * depending on the outcome, and logs the result.
 */
package com.jalmelio.sdk.statistics.model.strategy;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.model.ModelData;
import com.jalmelio.sdk.statistics.model.http.ApiRequest;
import com.jalmelio.sdk.statistics.model.http.ApiService;

public abstract class ModelReportStrategy {

    protected abstract void onReportSuccess(ModelData modelData);

    protected abstract void onReportFailure(ModelData modelData);

    public boolean report(ModelData modelData) {
        boolean result = false;
        String json = modelData.getModelEntity().getJson();
        // A null JSON sends nothing, calls neither hook and returns false.
        if (json != null) {
            AppInfo entity = new AppInfo();
            try {
                ApiService apiService = ApiRequest.getInstance().create(ApiService.class);
                // Any exception leaves result false, as does a non-2xx response, and either case
                // goes through onReportFailure.
                result = apiService.report(StatisticsConfig.getModelUrl(), entity.getModelAppId(), entity.getModelUrlKey(), json).execute().isSuccessful();
            } catch (Exception e) {
            }

            if (result) {
                onReportSuccess(modelData);
            } else {
                onReportFailure(modelData);
            }
            Logger.d("mx_statistics_model", "ModelReportStrategy.report() result: " + result);
        }

        return result;
    }
}
