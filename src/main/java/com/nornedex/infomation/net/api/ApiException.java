/*
 * Carries an error code and a user-facing message for a failed API call. It is built either from
 * an explicit server code or by sorting a caught Throwable into one of the negative local
 * categories. The Throwable constructor checks device connectivity first, then tests exception
 * types in a fixed order, recording a code, a short type label in codeString and a message.
 * getMessage prefers that stored message, and isNeedChangeIP marks causes classified while the
 * network was up.
 */
package com.nornedex.infomation.net.api;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.utils.NetworkUtils;

import retrofit2.adapter.rxjava.HttpException;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

/**
 * Negative codes are set here; other codes come from the server result or from HttpException's code().
 */
public class ApiException extends RuntimeException {
    /**
     * UNKNOWN and the negative values stay apart from the positive HTTP status codes copied from
     * HttpException.
     */
    public static final int UNKNOWN = 0;
    // 自定义错误码 未联网 -1
    public static final int NOT_NET = -1;
    // 自定义错误码 请求超时 -2
    public static final int TIMEOUT = -2;
    // 自定义错误码 SSL证书错误 -3
    public static final int SSL_ERROR = -3;
    // 自定义错误码 网络错误 -4
    public static final int NET_ERROR = -4;
    // 自定义错误码 解析错误 -5
    public static final int JSON_ERROR = -5;
    // 自定义错误码 权限错误 -6
    public static final int PERMISSION = -6;
    private int code;
    private String codeString;
    /**
     * Set only by the Throwable constructor; when null or empty, getMessage falls back to the
     * superclass message.
     */
    private String message;
    /**
     * Public and mutable; becomes true only when the Throwable constructor classified a cause
     * other than a nested ApiException with the network connected.
     */
    public boolean isNeedChangeIP = false;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * No superclass message is set on this path, so if classification leaves message empty (an
     * unknown cause with a null message), getMessage returns null.
     */
    public ApiException(Throwable throwable, Context context) {
        unKnowException(throwable, context);
    }

    public int getCode() {
        return code;
    }

    public String getCodeString() {
        return codeString;
    }

    @Override
    public String getMessage() {
        return TextUtils.isEmpty(message) ? super.getMessage() : message;
    }

    private void unKnowException(Throwable throwable, Context context) {
        // Connectivity is checked before the cause type, so even an HttpException or a nested
        // ApiException is reported as NOT_NET while the device is offline.
        if (!NetworkUtils.isNetworkConnected(MyApplication.getInstance())) {
            code = NOT_NET;
            codeString = "NOT_NET";
            message = "加载失败，请稍后重试";
            return;
        }
        // Returns before isNeedChangeIP is set, so it stays false; the nested code and message are kept.
        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            code = apiException.getCode();
            codeString = apiException.getCodeString();
            message = apiException.getMessage();
            return;
        } else if (throwable instanceof HttpException) {
            // Keeps the HTTP status itself, for example 404 or 500, so these codes are positive.
            code = ((HttpException) throwable).code();
            codeString = "HttpException";
            message = "没能返回正确的数据，（°ο°）抱歉，稍后刷新试试看呗~";
        } else if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
            code = TIMEOUT;
            codeString = "SocketTimeoutException";
            message = "现在反应有点慢⊙﹏⊙‖∣°，稍后刷新试试看呗~";
        } else if (throwable instanceof UnknownHostException) {
            code = NET_ERROR;
            codeString = "UnknownHostException";
            message = "网络现在不给力呀(?_?)，重新连接试试看~";
        } else if (throwable instanceof JsonParseException || throwable instanceof JSONException || throwable instanceof EOFException || throwable instanceof MalformedJsonException || throwable instanceof ParseException) {
            message = "数据没处理好，（╯＾╰）抱个歉，刷新试试看呗~";
            code = JSON_ERROR;
            codeString = "JsonParseException";
        } else if (throwable instanceof SSLHandshakeException) {
            message = " 系统时间貌似不对，(*_* ) 抱个歉，修正系统时间后，刷新下试试看~";
            code = SSL_ERROR;
            codeString = "SSLHandshakeException";
        } else if (throwable instanceof SocketException) {
            message = "貌似被禁止联网了（⊙o⊙），开启权限后，再试试哦~";
            code = PERMISSION;
            codeString = "SocketException";
        } else {
            code = UNKNOWN;
            codeString = "UNKNOWN";
            // May be null, and getMessage then yields null as well.
            message = throwable.getMessage();
        }
        // Reached by every branch from HttpException through UNKNOWN; the offline and nested
        // ApiException paths return before it.
        isNeedChangeIP = true;
    }
}
