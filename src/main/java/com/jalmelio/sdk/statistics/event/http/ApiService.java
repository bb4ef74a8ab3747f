/*
 * Declares the single upload call: an empty @POST with @Url, so each call passes the full target
 * URL, adds seven query parameters and sends pbBytes as the body.
 */
package com.jalmelio.sdk.statistics.event.http;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @POST()
    Call<byte[]> report(@Url() String url, @Query("app") String appId, @Query("key") String key, @Query("v") String version, @Query("project") String project, @Query("type") String type, @Query("ver") String ver, @Query("child") String child, @Body byte[] pbBytes);
}
