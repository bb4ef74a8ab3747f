package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's Tencent under its real name, which isn't served: c_2 with the
 * members QQExecutor calls, whose listeners are UiListeners. Sign-in and shares answer as on a
 * device without QQ: the listener's onError, at once.
 */
public class Tencent extends c_2 {

    /** Request codes of QQ sign-in, share to QQ and share to Qzone. */
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    Tencent(String appId, Context context) {
        super(appId, context);
    }

    /** createInstance */
    public static Tencent a(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** onActivityResultData: takes only QQ's own request codes. */
    public static boolean a(int requestCode, int resultCode, Intent data, UiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        return c_2.a(data, adapt(listener));
    }

    /** login */
    public void a(Activity activity, String scope, UiListener listener) {
        answerNotInstalled(adapt(listener));
    }

    /** shareToQQ */
    public void a(Activity activity, Bundle params, UiListener listener) {
        answerNotInstalled(adapt(listener));
    }

    /** shareToQzone */
    public void b(Activity activity, Bundle params, UiListener listener) {
        answerNotInstalled(adapt(listener));
    }

    /** setOpenId */
    public void a(String openId) {
        b().setOpenId(openId);
    }

    /** setAccessToken */
    public void a(String accessToken, String expiresIn) {
        b().setAccessToken(accessToken, expiresIn);
    }

    private static b_2 adapt(final UiListener listener) {
        if (listener == null) {
            return null;
        }
        return new b_2() {
            @Override
            public void onComplete(Object response) {
                listener.onComplete(response);
            }

            @Override
            public void onError(d_2 error) {
                listener.onError(error);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };
    }
}
