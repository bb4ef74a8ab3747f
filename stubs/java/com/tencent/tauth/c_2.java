package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's Tencent (obfuscated tauth.c), which isn't served, with the members
 * ShareActivity calls; Tencent (real name) extends it with those QQExecutor calls. It answers as
 * the SDK does on a device without QQ: each sign-in or share ends in the listener's onError, at
 * once. Results that do come back to the host activity are read from the Intent as the SDK reads
 * them.
 */
public class c_2 {

    /** The extras of a QQ result Intent. */
    private static final String KEY_RESPONSE = "key_response";
    private static final String KEY_ERROR_CODE = "key_error_code";
    private static final String KEY_ERROR_MSG = "key_error_msg";
    private static final String KEY_ERROR_DETAIL = "key_error_detail";

    private final Context context;
    private final QQToken token;

    c_2(String appId, Context context) {
        this.context = context;
        this.token = new QQToken(appId);
    }

    /** createInstance */
    public static c_2 a(String appId, Context context) {
        return new c_2(appId, context);
    }

    /** getQQToken */
    public QQToken b() {
        return token;
    }

    /** handleResultData: passes the result the Intent carries to the listener. */
    public static boolean a(Intent data, b_2 listener) {
        if (listener == null) {
            return false;
        }
        if (data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new d_2(errorCode, data.getStringExtra(KEY_ERROR_MSG),
                    data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new d_2(-4, "the response is not JSON", response));
        }
        return true;
    }

    /** The answer of the QQ SDK on a device without QQ. */
    static void answerNotInstalled(b_2 listener) {
        if (listener != null) {
            listener.onError(new d_2(-1, "QQ is not installed", null));
        }
    }
}
