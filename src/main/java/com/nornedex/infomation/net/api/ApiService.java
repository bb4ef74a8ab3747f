/*
 * Retrofit endpoints that take the full URL per call and return the raw JSON payload wrapped in
 * ApiResultEntity, to be unwrapped by a map step such as ApiDefaultMapFunc.
 */
package com.nornedex.infomation.net.api;

import com.google.gson.JsonElement;
import com.nornedex.infomation.net.entity.ApiResultEntity;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

import java.util.Map;

public interface ApiService {
    @GET
    Observable<ApiResultEntity<JsonElement>> getMxApiData(@Url String url);

    @POST
    Observable<ApiResultEntity<JsonElement>> postMxApiData(@Url String url);

    @GET
    Observable<ApiResultEntity<JsonElement>> getMxApiData(@Url String url, @QueryMap Map<String, String> options);

    /**
     * In both POST variants the options map goes into the query string, not the request body.
     */
    @POST
    Observable<ApiResultEntity<JsonElement>> postMxApiData(@Url String url, @QueryMap Map<String, String> options);

}
