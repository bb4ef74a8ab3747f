package com.jalmelio.account.entity;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.account.api.AccountApi;
import com.jalmelio.account.entity.type.OperateType;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.account.oauth.AuthAPI;
import com.jalmelio.account.oauth.AuthListener;
import com.jalmelio.account.oauth.pojo.AuthPOJO;
import com.jalmelio.account.oauth.pojo.SharePOJO;

/**
 * 第三方账号 (QQ、微信、微博): 登录、绑定、分享都先经 oauth.AuthAPI 向平台授权, 再把平台的 token 交给
 * 账号服务 (AccountApi.oauth / bindThridParty)。
 * WeChat answers through the app's WXEntryActivity rather than the AuthListener: its code comes
 * back to the caller, which hands it on with loginByToken or MxAccountClient.bindWechat.
 */
public class ThirdPartyAccount {

    static final String ERROR_NO_ACTIVITY = "第三方授权需要 Activity";
    static final String ERROR_NO_PLATFORM = "不支持的第三方平台";
    static final String CANCELLED = "已取消";

    /**
     * AccountServiceImpl builds this account with no arguments; MxAccountClient hands over its
     * Activity here just before, on the same thread, and the constructor takes it.
     */
    private static Activity sNextActivity;

    private final Activity mActivity;

    /**
     * Made on first use, so screens that never sign in with a platform don't set up the platform
     * SDKs.
     */
    private AuthAPI mAuthAPI;

    public ThirdPartyAccount() {
        synchronized (ThirdPartyAccount.class) {
            mActivity = sNextActivity;
            sNextActivity = null;
        }
    }

    public static void setNextActivity(Activity activity) {
        synchronized (ThirdPartyAccount.class) {
            sNextActivity = activity;
        }
    }

    /**
     * 第三方登录: 平台授权成功后用平台 token 登录账号服务, 成功时回调 MxAccount
     */
    public void login(final OperateType type, final AccountListener listener) {
        authorize(type, listener, new TokenCallback() {
            @Override
            public void onToken(String token) {
                loginByToken(token, type, listener);
            }
        });
    }

    /**
     * 用平台给出的 token (微信为授权 code) 登录账号服务, 成功时回调 MxAccount
     */
    public void loginByToken(String token, OperateType type, AccountListener listener) {
        AccountApi.oauth(token, platformOf(type)).subscribe(new MxAccount.LoginSubscriber(listener));
    }

    /**
     * 绑定第三方账号: 平台授权成功后把平台 token 绑定到当前账户
     */
    public void bindThirdParty(final OperateType type, final AccountListener listener) {
        authorize(type, listener, new TokenCallback() {
            @Override
            public void onToken(String token) {
                AccountApi.bindThridParty(platformOf(type), token)
                        .subscribe(new MxAccount.ListenerSubscriber<Boolean>(listener));
            }
        });
    }

    /**
     * Shares through the platform. WeChat takes no listener (AuthAPI.shareByWechat), so its outcome
     * is not reported.
     */
    public void share(OperateType type, SharePOJO shareData, final AccountListener listener) {
        AuthAPI api = authApi(listener);
        if (api == null) {
            return;
        }
        AuthListener authListener = new AuthListener() {
            @Override
            public void onSuccess(AuthPOJO jsonData) {
                listener.onSuccess(jsonData);
            }

            @Override
            public void onFail(AuthPOJO error) {
                listener.onFail(error.message);
            }

            @Override
            public void onCancel() {
                listener.onFail(CANCELLED);
            }
        };
        switch (type) {
            case SHARE_QQ_FRIEND:
                api.shareByQQ(false, shareData, authListener);
                break;
            case SHARE_QQ_ZONE:
                api.shareByQQ(true, shareData, authListener);
                break;
            case SHARE_WECHAT_FRIEND:
                api.shareByWechat(false, shareData);
                break;
            case SHARE_WECHAT_MOMENTS:
                api.shareByWechat(true, shareData);
                break;
            case SHARE_WEIBO:
                api.shareByWeibo(shareData, authListener);
                break;
            default:
                break;
        }
    }

    /**
     * Only a client that has started a platform sign-in or share has anything waiting for a
     * result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, String enCode) {
        if (mAuthAPI != null) {
            mAuthAPI.onActivityResult(requestCode, resultCode, data, enCode == null ? "" : enCode);
        }
    }

    public void onNewIntent(Intent data) {
        if (mAuthAPI != null) {
            mAuthAPI.onNewIntent(data);
        }
    }

    /**
     * 操作类型对应的平台名 ("qq", "wechat", "weibo", "xiaomi"), 与 AuthPOJO.platform 和
     * AccountInfoPOJO 的字段同名
     */
    static String platformOf(OperateType type) {
        switch (type) {
            case LOGIN_QQ:
            case SHARE_QQ_FRIEND:
            case SHARE_QQ_ZONE:
            case BIND_QQ:
                return "qq";
            case LOGIN_WECHAT:
            case SHARE_WECHAT_FRIEND:
            case SHARE_WECHAT_MOMENTS:
            case BIND_WECHAT:
                return "wechat";
            case LOGIN_WEIBO:
            case SHARE_WEIBO:
            case BIND_WEIBO:
                return "weibo";
            case LOGIN_XIAOMI:
                return "xiaomi";
            default:
                return "";
        }
    }

    private interface TokenCallback {
        void onToken(String token);
    }

    /**
     * Asks the platform of type for a token; a failure or a cancel goes to the listener's onFail.
     */
    private void authorize(OperateType type, final AccountListener listener, final TokenCallback callback) {
        AuthAPI api = authApi(listener);
        if (api == null) {
            return;
        }
        AuthListener authListener = new AuthListener() {
            @Override
            public void onSuccess(AuthPOJO jsonData) {
                callback.onToken(jsonData.token);
            }

            @Override
            public void onFail(AuthPOJO error) {
                listener.onFail(error.message);
            }

            @Override
            public void onCancel() {
                listener.onFail(CANCELLED);
            }
        };
        String platform = platformOf(type);
        if ("qq".equals(platform)) {
            api.loginByQQ(authListener);
        } else if ("wechat".equals(platform)) {
            api.loginByWechat(authListener);
        } else if ("weibo".equals(platform)) {
            api.loginByWeibo(authListener);
        } else {
            listener.onFail(ERROR_NO_PLATFORM);
        }
    }

    private AuthAPI authApi(AccountListener listener) {
        if (mAuthAPI == null) {
            if (mActivity == null) {
                listener.onFail(ERROR_NO_ACTIVITY);
                return null;
            }
            mAuthAPI = new AuthAPI(mActivity);
        }
        return mAuthAPI;
    }
}
