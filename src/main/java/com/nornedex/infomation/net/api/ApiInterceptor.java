/*
 * Rewrites each outgoing OkHttp request to carry session, device and package parameters plus a
 * timestamp, a nonce and a signature, then records the server clock from the response. The
 * interceptor is a singleton. init stores the application context and a Random. Without init, the
 * device info parameter is skipped and the Random is created on first use.
 */
package com.nornedex.infomation.net.api;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.net.utils.DeviceInfo2;
import com.nornedex.infomation.net.utils.JniKeyUtils;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.Md5Util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class ApiInterceptor implements okhttp3.Interceptor {
    private Context mContext;
    private Random mRandom;

    private static class SingletonHolder {
        static final ApiInterceptor instance = new ApiInterceptor();
    }

    public static ApiInterceptor getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity.
        mContext = context.getApplicationContext();
        mRandom = new Random();
    }

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        HttpUrl.Builder builder = request.url().newBuilder();
        // setQueryParameter replaces any existing value of the same name, so a caller-supplied
        // token, mobileInfo or package is overwritten rather than duplicated.
        if (!TextUtils.isEmpty(UserUtils.getToken())) {    //已登录时附带token
            builder.setQueryParameter("token", UserUtils.getToken());
        }
        if (mContext != null) {
            builder.setQueryParameter("mobileInfo", DeviceInfo2.getInstance(mContext).toJson());    //拼接设备信息
        }
        builder.setQueryParameter("package", "com.nornedex.infomation");
        //计算签名
        long currentTime = System.currentTimeMillis() / 1000;
        if (mRandom == null) {
            mRandom = new Random();
        }
        // The random value is added to the seconds count as a number before string conversion, so
        // for currentTime 100 and nextInt 7 the hashed text is "107", not "1007".
        String nonceString = Md5Util.md5String(currentTime + mRandom.nextInt(1000) + "");

        builder.setQueryParameter("timestamp", currentTime + "");
        builder.setQueryParameter("nonce", nonceString);

        HttpUrl url = builder.build();

        //生成签名
        String tempArg = null;
        Map<String, String> argMap = new HashMap<>();
        // Empty names are skipped; for a repeated name queryParameter returns only the first
        // value, so the map holds one value per name.
        for (String arg : url.queryParameterNames()) {
            if (!TextUtils.isEmpty(arg)) {
                argMap.put(arg, url.queryParameter(arg));
            }
        }
        // The map is built before sign is set, so the signature covers whichever of token,
        // mobileInfo, package, timestamp and nonce were added, plus the request's own parameters.
        tempArg = JniKeyUtils.getMapString(argMap);
        String sign = JniKeyUtils.myEncrypt(tempArg);
        HttpUrl.Builder signBuilder = url.newBuilder();
        signBuilder.setQueryParameter("sign", sign);

        // Method and body are copied unchanged; only the URL is replaced with the signed one.
        Request newRequest = request.newBuilder().method(request.method(), request.body())
                .url(signBuilder.build()).build();

        Response response = chain.proceed(newRequest);

        // Runs after proceed returns, so the stored server clock is updated for every response
        // that comes back, whatever its status.
        resetServerTime(response);

        return response;
    }

    // 修正server时间
    private void resetServerTime(Response response) {
        String dateStr = response.header("Date");
        if (dateStr == null) {
            return;
        }
        // Locale.ENGLISH lets day and month names parse whatever the device language.
        SimpleDateFormat dd = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        // Sets the parser's zone to GMT+8 on each response; the parsed instant comes
        // from the zone in the header.
        dd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            // Server time and the since-boot reading are stored as a pair; elapsedRealtime does
            // not jump when the user changes the wall clock.
            MyApplication.ResponseTime = dd.parse(dateStr).getTime();//此处为服务器时间
            MyApplication.ResponseCurrentTime = SystemClock.elapsedRealtime();//记录下此时的手机开机时间；
        } catch (ParseException e) {
            // A malformed Date header leaves the previously stored pair untouched.
            e.printStackTrace();
        }
    }

}
