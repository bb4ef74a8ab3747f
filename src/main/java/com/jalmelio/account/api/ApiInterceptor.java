/*
 * Adds common query parameters and a signature to each request. It copies the URL and sets the
 * token (if one is stored), the device summary (after init), the package and a timestamp in
 * seconds. It then maps every query parameter, has EncryptUtils turn the map into a string and
 * encrypt it, and adds the result as sign. The method and body pass through unchanged.
 */
package com.jalmelio.account.api;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.account.Constants;
import com.jalmelio.account.entity.deviceinfo.DeviceInfo;
import com.jalmelio.account.utils.AccountUtils;
import com.jalmelio.account.utils.EncryptUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ApiInterceptor implements Interceptor {
	private Context mContext;
	private Random mRandom;

	// 获取单例对象
	public static ApiInterceptor getInstance() {
		return SingletonHolder.instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		mRandom = new Random();
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Log.e("ZGP","ApiInterceptor-->intercept()");

		Request originRequest = chain.request();

		// 添加公共参数
		HttpUrl.Builder builder = originRequest.url().newBuilder();

		if(!TextUtils.isEmpty(AccountUtils.getToken())) {
			builder.setQueryParameter("token", AccountUtils.getToken());
		}
		if(mContext != null) {
			builder.setQueryParameter("mobileInfo", DeviceInfo.getInstance(mContext).getSummaryString());
		}
		builder.setQueryParameter("package", Constants.PACKAGE_NAME);
		// Divides milliseconds down to whole seconds, so 5999 ms becomes 5.
		builder.setQueryParameter("timestamp", ""+System.currentTimeMillis()/1000);
		HttpUrl headers = builder.build();
		// Each key set above appears once, and for other repeated keys queryParameter gives only
		// the first value to the map.
		Map<String, String> paramaterMap = new HashMap<String, String>();
		for (String key : headers.queryParameterNames()) {
			if(!TextUtils.isEmpty(key)) {
				paramaterMap.put(key, headers.queryParameter(key));
			}
		}
		String map2post = EncryptUtils.getMapString(paramaterMap);
		String code = EncryptUtils.doEncrypt(map2post);
		HttpUrl.Builder newBuilder = headers.newBuilder();
		Log.e("ZGP","sign:"+code);
		newBuilder.setQueryParameter("sign", code);
		Request signedRequest =
				originRequest.newBuilder()
						.method(originRequest.method(), originRequest.body())
						.url(newBuilder.build())
						.build();

		return chain.proceed(signedRequest);

	}

	// 内部类方式,保证线程安全,在第一次加载的时候新建
	private static class SingletonHolder {
		final static ApiInterceptor instance = new ApiInterceptor();
	}

}
