/*
 * Works like the default map step but returns the list inside data, so T is the list type itself.
 */
package com.nornedex.infomation.net.api;

import com.nornedex.infomation.net.entity.ApiResultEntityWithList;

import rx.functions.Func1;

public class ApiListMapFunc<T> implements Func1<ApiResultEntityWithList<T>, T> {
	@Override
	public T call(ApiResultEntityWithList<T> t) {
		if (t.code != 200) {
			throw new ApiException(t.code, t.message);
		}
		return t.data.getList();
	}
}
