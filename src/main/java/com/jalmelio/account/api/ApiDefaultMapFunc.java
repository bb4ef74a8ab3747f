/*
 * Unwraps a server envelope: code 200 yields its data, and any other code is thrown as an
 * ApiException carrying the server's code and message.
 */
package com.jalmelio.account.api;

import android.util.Log;

import rx.functions.Func1;

/**
 * API默认转换器
 */
public class ApiDefaultMapFunc<T> implements Func1<ApiResultEntity<T>, T>{
	@Override
	public T call(ApiResultEntity<T> tApiResultEntity) {
		Log.e("ZGP","code:"+tApiResultEntity.code);
		if (tApiResultEntity.code != 200) {
			throw new ApiException(tApiResultEntity.code, tApiResultEntity.message);
		}
		return tApiResultEntity.data;
	}

}
