package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Sina Weibo SDK's WbShareHandler, which isn't served. It answers as the SDK does
 * on a device without the Weibo app: the share fails. As with every Weibo share, the result comes
 * back as a new Intent to the activity that shared (its onNewIntent), which hands it to
 * a(Intent, listener) (doResultIntent); that calls the listener for the result the Intent carries.
 */
public class WbShareHandler {

    /** The share result's extras: the code (0 success, 1 cancel, 2 fail) and its message. */
    static final String RESULT_CODE = "_weibo_resp_errcode";
    static final String RESULT_MESSAGE = "_weibo_resp_errstr";
    private static final int RESULT_FAIL = 2;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** registerApp */
    public void a() {
        registered = true;
    }

    /** shareMessage */
    public void a(WeiboMultiMessage message, boolean clientOnly) {
        Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        result.putExtra(RESULT_CODE, RESULT_FAIL);
        result.putExtra(RESULT_MESSAGE, registered ? "Weibo is not installed" : "registerApp was not called");
        activity.startActivity(result);
    }

    /** doResultIntent */
    public void a(Intent data, WbShareListener listener) {
        if (data == null || listener == null) {
            return;
        }
        switch (data.getIntExtra(RESULT_CODE, -1)) {
            case 0:
                listener.onWbShareSuccess();
                break;
            case 1:
                listener.onWbShareCancel();
                break;
            case RESULT_FAIL:
                listener.onWbShareFail();
                break;
            default:
                break;
        }
    }
}
