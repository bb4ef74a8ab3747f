/*
 * Connects the Weibo SDK for login through an SsoHandler and for sharing a text message through a
 * WbShareHandler, both built in the constructor on the same Activity. login and share store the
 * caller's AuthListener, which the inner listeners call later. onActivityResult forwards results
 * to the SsoHandler, and onNewIntent hands intents to the share handler. A successful login saves
 * the token with AccessTokenKeeper and reports it to the caller.
 */
package com.jalmelio.account.oauth.platform;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.account.oauth.AuthListener;
import com.jalmelio.account.oauth.pojo.AuthPOJO;
import com.jalmelio.account.oauth.pojo.SharePOJO;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.share.WbShareListener;

public class WeiboExecutor {

    private Activity mContext;

    private SsoHandler mSsoHandler;

    private WeiboShareListener mWbShareListener;

    private AuthListener mLoginListener;

    private AuthListener mShareListener;

    private WeiboAuthListener mLoginAuthListener;

    private WbShareHandler mWbShareHandler;


    public WeiboExecutor(Activity context) {
        mContext = context;
        mSsoHandler = new SsoHandler(mContext);
        mWbShareHandler = new WbShareHandler(mContext);
        mWbShareHandler.a();
        mWbShareListener = new WeiboShareListener();
        mLoginAuthListener = new WeiboAuthListener();
    }


    public void login(AuthListener listener){
        mLoginListener = listener;
        mSsoHandler.authorize(mLoginAuthListener);
    }


    /**
     * Only a text object is sent: the description as text, the title, and the share URL as
     * actionUrl.
     */
    public void share(SharePOJO sharePOJO, AuthListener listener){
        mShareListener = listener;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = sharePOJO.getShareDes();
        textObject.title = sharePOJO.getShareTitle();
        textObject.actionUrl = sharePOJO.getShareUrl();
        weiboMessage.textObject = textObject;

        mWbShareHandler.a(weiboMessage, false);
    }

    public void onNewIntent(Intent data) {
        // Each call makes a fresh WeiboShareListener with its own pojo, but every instance reports
        // to the mShareListener stored by share.
        mWbShareHandler.a(data, new WeiboShareListener());
    }

    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private class WeiboAuthListener implements WbAuthListener {

        AuthPOJO pojo = new AuthPOJO("weibo");

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // Saving the token and notifying the caller run on the Activity's UI thread through
            // runOnUiThread.
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AccessTokenKeeper.writeAccessToken(mContext, token);
                    pojo.token = token.getToken();
                    pojo.isSuccess = true;
                    mLoginListener.onSuccess(pojo);
                }
            });
        }

        @Override
        public void cancel() {
            // The fields are set on the reused pojo but nothing is passed on, since onCancel takes
            // no argument.
            pojo.isSuccess = false;
            pojo.message = "\u53d6\u6d88\u6388\u6743";
            mLoginListener.onCancel();
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            pojo.isSuccess = false;
            // Code and message come straight from the SDK's error object.
            pojo.code = wbConnectErrorMessage.getErrorCode();
            pojo.message = wbConnectErrorMessage.getErrorMessage();
            mLoginListener.onFail(pojo);

        }
    }


    private class WeiboShareListener implements WbShareListener {

        AuthPOJO pojo = new AuthPOJO("weibo");

        @Override
        public void onWbShareSuccess() {
            pojo.isSuccess = true;
            mShareListener.onSuccess(pojo);
        }

        @Override
        public void onWbShareCancel() {
            pojo.isSuccess = false;
            mShareListener.onCancel();
        }

        @Override
        public void onWbShareFail() {
            // A failed share reports only isSuccess false; no code or message is filled in here.
            pojo.isSuccess = false;
            mShareListener.onFail(pojo);
        }

    }


}
