/*
 * Unwraps a server result in an RxJava map step: a non-200 code is thrown as an ApiException,
 * otherwise the data payload is passed on.
 */
package com.nornedex.infomation.net.api;

import com.nornedex.infomation.net.entity.ApiResultEntity;

import rx.functions.Func1;

public class ApiDefaultMapFunc<T> implements Func1<ApiResultEntity<T>, T> {
	@Override
	public T call(ApiResultEntity<T> t) {

		// The server code and message go to the (code, msg) constructor, so getCodeString stays
		// null for these errors.
		if (t.code != 200) {
			throw new ApiException(t.code, t.message);
		}
		return t.data;
	}
}
