package com.jalmelio.account.api;

import a.ab;
import a.s;
import a.t;
import a.z;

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

/**
 * Adds common fields and a sign computed over them to every request.
 */
public class ApiInterceptor implements t {
	private Context mContext;
	private Random mRandom;

	// 获取单例对象
	public static ApiInterceptor getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Must run before requests are sent, or mobileInfo is left out.
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		mRandom = new Random();
	}

	@Override
	public ab intercept(t.a_2 chain) throws IOException {
		Log.e("ZGP","ApiInterceptor-->intercept()");

		z originRequest = chain.a();

		// 添加公共参数
		s.a_2 builder = originRequest.a().o();

		// The token is added only when one is stored.
		if(!TextUtils.isEmpty(AccountUtils.getToken())) {
			builder.c("token", AccountUtils.getToken());
		}
		if(mContext != null) {
			builder.c("mobileInfo", DeviceInfo.getInstance(mContext).getSummaryString());
		}
		builder.c("package", Constants.PACKAGE_NAME);
		// The timestamp is in whole seconds, so 12345 ms gives "12".
		builder.c("timestamp", ""+System.currentTimeMillis()/1000);
		s headers = builder.c();
		// Every named field, including token and timestamp, goes into the signed string. Empty
		// names are skipped. The sign is computed before "sign" itself is added, so it never
		// covers itself.
		Map<String, String> paramaterMap = new HashMap<String, String>();
		for (String key : headers.m()) {
			if(!TextUtils.isEmpty(key)) {
				paramaterMap.put(key, headers.c(key));
			}
		}
		String map2post = EncryptUtils.getMapString(paramaterMap);
		String code = EncryptUtils.doEncrypt(map2post);
		s.a_2 newBuilder = headers.o();
		Log.e("ZGP","sign:"+code);
		newBuilder.c("sign", code);
		// Rebuilds the request with the original method and body, replacing the fields with the
		// signed set.
		z signedRequest =
				originRequest.e()
						.a(originRequest.b(), originRequest.d())
						.a(newBuilder.c())
						.a();

		return chain.a(signedRequest);

	}

	// 内部类方式,保证线程安全,在第一次加载的时候新建
	private static class SingletonHolder {
		final static ApiInterceptor instance = new ApiInterceptor();
	}

}
