/*
 * Single entry point that forwards login and share requests to one Weibo, one QQ and one WeChat
 * executor, all built from the same Activity. Callers also route the Activity's onNewIntent and
 * onActivityResult here so that the executors can finish their flows. onNewIntent goes only to
 * Weibo. Activity results always reach Weibo, and reach QQ as well when the tag is "qq".
 */
package com.jalmelio.account.oauth;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.account.oauth.platform.QQExecutor;
import com.jalmelio.account.oauth.platform.WechatExecutor;
import com.jalmelio.account.oauth.platform.WeiboExecutor;
import com.jalmelio.account.oauth.pojo.QQSharePOJO;
import com.jalmelio.account.oauth.pojo.SharePOJO;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class AuthAPI {

    private Activity mContext;
    private WeiboExecutor mWeiboExecutor;
    private QQExecutor mQQExecutor;
    private WechatExecutor mWechatExecutor;

    /**
     * All three executors are created eagerly, even when only one platform is used.
     */
    public AuthAPI(Activity context) {
        mContext = context;
        mWeiboExecutor = new WeiboExecutor(context);
        mQQExecutor = new QQExecutor(context);
        mWechatExecutor = new WechatExecutor(context);
    }

    public void loginByWeibo(AuthListener listener) {
        mWeiboExecutor.login(listener);
    }

    public void loginByQQ(AuthListener listener) {
        mQQExecutor.login(listener);
    }

    public void loginByWechat(AuthListener listener) {
        mWechatExecutor.login(listener);
    }
    public void loginByWechat(SendAuth.Req req,AuthListener listener) {
        mWechatExecutor.login(req,listener);
    }

    public void shareByWeibo(SharePOJO pojo, AuthListener listener) {
        mWeiboExecutor.share(pojo, listener);
    }

    public void shareByWechat(boolean isFriend, SharePOJO pojo) {
        mWechatExecutor.share(isFriend, pojo);
    }

    /**
     * pojo must actually be a QQSharePOJO, or the cast throws ClassCastException.
     */
    public void shareByQQ(boolean isFriend, SharePOJO pojo, AuthListener listener) {
        QQSharePOJO pojo1 = (QQSharePOJO) pojo;
        mQQExecutor.share(isFriend, pojo1,listener);
    }

    public void onNewIntent(Intent intent) {
        mWeiboExecutor.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,String p) {
        // p must be non-null; Weibo's handler runs for every result, whatever p is.
        if (p.equals("qq")){
            mQQExecutor.onActivityResult(requestCode, resultCode, data);
        }
            mWeiboExecutor.onActivityResult(requestCode, resultCode, data);

    }

}
