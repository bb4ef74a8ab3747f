package com.jalmelio.account.api;

import com.google.gson.JsonElement;

import d.c.f;
import d.c.u;
import d.c.w;

import e.b_2;

import java.util.Map;

/**
 * Raw access to any full URL. The data field is left unparsed as a JsonElement.
 */
public interface ApiService {

	@f
	b_2<ApiResultEntity<JsonElement>> getMxApiData(@w String path); // @w标注URL为原始地址，不进行拼接

	@f
	b_2<ApiResultEntity<JsonElement>> getMxApiData(@w String path, @u Map<String, String> paramMap);

}
