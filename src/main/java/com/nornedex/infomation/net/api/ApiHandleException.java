/*
 * Turns an error into display text: an ApiException's own message, otherwise one of two fixed
 * messages chosen by current connectivity.
 */
package com.nornedex.infomation.net.api;

import android.content.Context;

import com.nornedex.infomation.utils.NetworkUtils;

public class ApiHandleException {
	public static String handle(Throwable throwable, Context context) {
		if (throwable instanceof ApiException) {
			return throwable.getMessage();
		} else {
			if (!NetworkUtils.isNetworkConnected(context)) {
				return "网络不可用 请检查手机网络设置";
			}
			return "网络加载错误";
		}
	}
}
