package com.jalmelio.downloader.util;

import android.text.TextUtils;

import com.jalmelio.downloader.FileEntity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Tracking reports of a download (hits on the URLs its report data names). Each report is sent in
 * the background and its answer is only logged.
 */
public class OkhttpUtils {

    private static OkHttpClient sClient;

    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    /**
     * Hits one URL with the entity's reportMethod ("post" posts an empty body, anything else is a
     * GET). An empty or malformed URL is skipped.
     */
    public static void reportDataString(FileEntity entity, final String desc, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            return;
        }
        final String target = url.trim();
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(target);
        } catch (IllegalArgumentException e) {
            LogUtils.e(desc + " 地址无效:" + target);
            return;
        }
        if (entity != null && "post".equalsIgnoreCase(entity.reportMethod)) {
            builder.post(RequestBody.create(null, new byte[0]));
        }
        getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(desc + " 失败:" + target + " " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.i(desc + ":" + target + " -> " + response.code());
                response.close();
            }
        });
    }

    /**
     * Reports every URL of the list in turn.
     */
    public static void reportOuterDataList(FileEntity entity, String desc, List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            reportDataString(entity, desc, url);
        }
    }
}
