package com.nornedex.infomation.net.api;

import com.google.gson.JsonElement;
import com.nornedex.infomation.net.entity.ApiResultEntity;

import d.c.f;
import d.c.o;
import d.c.u;
import d.c.w;

import e.b_2;

import java.util.Map;

/**
 * Results hold raw JsonElement data, so callers decode it themselves, for example after
 * ApiDefaultMapFunc checks for code 200.
 */
public interface ApiService {
    @f
    b_2<ApiResultEntity<JsonElement>> getMxApiData(@w String url);

    @o
    b_2<ApiResultEntity<JsonElement>> postMxApiData(@w String url);

    @f
    b_2<ApiResultEntity<JsonElement>> getMxApiData(@w String url, @u Map<String, String> options);

    @o
    b_2<ApiResultEntity<JsonElement>> postMxApiData(@w String url, @u Map<String, String> options);

}
