/*
 * Declares generic GET calls whose address is passed in through @Url and that return the envelope
 * with untyped JSON data.
 */
package com.jalmelio.account.api;

import com.google.gson.JsonElement;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

import java.util.Map;

public interface ApiService {

	@GET
	Observable<ApiResultEntity<JsonElement>> getMxApiData(@Url String path); // @Url标注URL为原始地址，不进行拼接

	@GET
	Observable<ApiResultEntity<JsonElement>> getMxApiData(@Url String path, @QueryMap Map<String, String> paramMap);

}
