/*
 * Wraps the Tencent QQ SDK so one Activity can log in with QQ and share to QQ or Qzone, reporting
 * each outcome to a caller's AuthListener through an AuthPOJO tagged "qq". login and share first
 * store the caller's listener in a field. They then start the SDK call with one of two long-lived
 * inner listeners, which read that field when the SDK answers. The host Activity is expected to
 * pass its onActivityResult calls here, where they go to the SDK together with the login listener.
 */
package com.jalmelio.account.oauth.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalmelio.account.Constants;
import com.jalmelio.account.oauth.AuthListener;
import com.jalmelio.account.oauth.pojo.AuthPOJO;
import com.jalmelio.account.oauth.pojo.QQSharePOJO;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.tauth.UiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQExecutor {

    private Activity mContext;

    private BaseUiListener mQQListener;

    private ShareListener mShareListener;

    private Tencent mTencent;

    /**
     * Set by login and share, and read without a null check by the inner listeners, so the
     * matching call must come before any callback. A newer call replaces the listener that pending
     * results reach.
     */
    private AuthListener mAuthLogin, mAuthShare;


    public QQExecutor(Activity context) {
        mContext = context;
        mTencent = Tencent.a(Constants.QQ_APPID, context);
        mQQListener = new BaseUiListener();
        mShareListener = new ShareListener();
    }

    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Hands the activity result to the SDK with mQQListener, the same listener instance that
        // login passes.
        Tencent.a(requestCode, resultCode, data, mQQListener);
    }

    public void login(AuthListener listener) {
        mAuthLogin = listener;
         mTencent.a(mContext, Constants.QQ_SCOPE_USER_INFO, mQQListener);
    }

    public void share(boolean isQzone, QQSharePOJO pojo, AuthListener listener) {
        mAuthShare = listener;
        if (isQzone) {
            shareToQzone(pojo);

        } else {
            shareToQQ(pojo);
        }
    }


    private void shareToQQ(QQSharePOJO sharePOJO){
        Bundle params = new Bundle();
        // The share type and extraInt go in as ints under req_type and cflag; every other field is
        // copied as a string, so a null field is stored as null.
        params.putInt("req_type", sharePOJO.shareType );
        params.putString("title", sharePOJO.title);
        params.putString("summary", sharePOJO.summary);
        params.putString("targetUrl", sharePOJO.targetUrl );
        params.putString("imageUrl", sharePOJO.imageUrl);
        params.putString("appName", sharePOJO.appName);
        params.putInt("cflag", sharePOJO.extraInt);
        params.putString("audio_url", sharePOJO.audioUrl);
        params.putString("imageLocalUrl", sharePOJO.localImageUrl);
        params.putString("audio_url", sharePOJO.audioUrl);
        params.putString("audio_url", sharePOJO.audioUrl);

        mTencent.a(mContext, params, mShareListener);

    }

    private void shareToQzone(QQSharePOJO sharePOJO){
        Bundle params = new Bundle();
        // Qzone shares always use req_type 1 and send a list of image URLs in place of the single
        // imageUrl and local image path used for QQ.
        params.putInt("req_type", 1);
        params.putString("title", sharePOJO.title);
        params.putString("summary",
                sharePOJO.summary);
        params.putString("targetUrl", sharePOJO.targetUrl);
        params.putStringArrayList("imageUrl", sharePOJO.imageUrls);
        mTencent.b(mContext, params, mShareListener);

    }

    private class ShareListener implements UiListener {

        /**
         * Each listener keeps one AuthPOJO and reuses it for every share callback, so a message or
         * code set by an earlier failure is still present on a later success.
         */
        AuthPOJO pojo = new AuthPOJO("qq");

        @Override
        public void onComplete(Object o) {
            pojo.isSuccess = true;
            mAuthShare.onSuccess(pojo);
        }

        @Override
        public void onError(UiError uiError) {
            pojo.isSuccess = false;
            pojo.message = uiError.errorMessage;
            // The numeric code becomes a string by concatenation, so -6 is sent as "-6".
            pojo.code = uiError.errorCode + "";
            mAuthShare.onFail(pojo);

        }

        @Override
        public void onCancel() {
            pojo.isSuccess = false;
            pojo.message = "\u53d6\u6d88\u5206\u4eab";
            mAuthShare.onCancel();
        }
    }


    private class BaseUiListener implements UiListener {

        AuthPOJO pojo = new AuthPOJO("qq");

        @Override
        public void onComplete(Object o) {

            try {
                // The response is read as a JSONObject; if openid, access_token or expires_in is
                // missing, a JSONException turns the login into onFail with that exception's
                // message.
                String openID = ((JSONObject) o).getString("openid");
                // The openid, token and expiry are given to the Tencent instance before the caller
                // hears of success.
                mTencent.a(openID);
                mTencent.a(((JSONObject) o).getString("access_token"),
                        ((JSONObject) o).getString("expires_in")
                        );

                String token;
                token = ((JSONObject) o).getString("access_token");
                pojo.isSuccess = true;
                pojo.token = token;
                mAuthLogin.onSuccess(pojo);
            } catch (JSONException e) {
                e.printStackTrace();
                pojo.isSuccess = false;
                pojo.message = e.getMessage();
                mAuthLogin.onFail(pojo);
            }

        }

        @Override
        public void onError(UiError uiError) {
            pojo.isSuccess = false;
            pojo.message = uiError.errorMessage;
            pojo.code = uiError.errorCode + "";
            mAuthLogin.onFail(pojo);
        }

        @Override
        public void onCancel() {
            // The message is stored on the reused pojo only, since onCancel takes no argument.
            pojo.isSuccess = false;
            pojo.message = "\u53d6\u6d88\u767b\u5f55";
            mAuthLogin.onCancel();
        }
    }
}
