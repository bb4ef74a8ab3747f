/*
 * Runs third-party sign-in with QQ, WeChat and Weibo, then exchanges the platform credential for a
 * user session through UserService. A QQ tap starts the QQ flow, and its result comes back through
 * onActivityResult to the QQ listener and then to the QQLoginCallback methods. WeChat's answer
 * arrives as an intent whose action is "kejian_wechat_resp", handled on create or on a new intent.
 * Weibo results go through the SSO handler in onActivityResult. Each outcome is logged as a
 * statistics event, and the screen broadcasts a login success or cancel when it goes away.
 */
package com.nornedex.infomation.user.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.platform.qq.QQPlatform;
import com.nornedex.infomation.user.platform.weibo.WeiboPlatform;
import com.nornedex.infomation.user.platform.wechat.WechatAuthHandler;
import com.nornedex.infomation.user.srv.UserService;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.tencent.tauth.c_2;

import rx.Subscriber;

import java.util.LinkedHashMap;

/**
 * Acts as the callback target for both QQPlatform and WeiboPlatform, so their success and failure
 * calls land directly in this activity.
 */
public class LoginActivity extends Activity implements QQPlatform.QQLoginCallback, WeiboPlatform.WeiboLoginCallback{

    private ProgressBar progressBar;
    /**
     * Created anew on every WeChat button tap, so it is null until the first tap.
     */
    WechatAuthHandler wechatPlatform;
    /**
     * Stays null until the Weibo button is tapped; onActivityResult relies on that null to skip
     * Weibo forwarding.
     */
    WeiboPlatform weiboPlatform;
    /**
     * Created once in onCreate; its uiListener must still be present when the QQ result arrives in
     * onActivityResult.
     */
    QQPlatform qqPlatform;
    /**
     * Set only by finishWithSuccess, and read in onDestroy to choose between the success path and
     * the cancel broadcast.
     */
    private boolean loginSucceeded;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.user_login_activity);
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.loginProgress);
        qqPlatform = new QQPlatform(this);
        bindClickListeners();
        // Covers the case where the activity is first launched with the WeChat response intent
        // instead of receiving it later in onNewIntent.
        checkIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that checkIntent reads the new WeChat response and not the
        // intent that started the screen.
        setIntent(intent);
        checkIntent();
    }

    private void checkIntent (){
        // Hides the spinner first, since any pending platform flow has returned by the time an
        // intent is inspected.
        setLoading(false);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null) {
            // The action is compared case-insensitively; intents with any other action are
            // ignored.
            if (action != null && action.equalsIgnoreCase("kejian_wechat_resp")) {
                loginWithWechat(intent.getExtras());
            }
        }
    }

    @Override
    public void onQQRespSuccess(String openId, String accessToken) {
        setLoading(false);
        // Both the open id and the token must be non-empty, but only the token is sent to the
        // server login.
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
            // A successful server login emits one UserAuthInfo, which closes the screen in onNext;
            // onCompleted then records the success event.
            UserService.getInstance(LoginActivity.this).loginWithQQ(accessToken).subscribe(new Subscriber<UserAuthInfo>() {
                @Override
                public void onCompleted() {
                    reportLoginStatus("QQ","success");
                }

                @Override
                public void onError(Throwable t) {
                    reportLoginStatus("QQ", "failed");
                    Toast.makeText(LoginActivity.this, "QQ登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(UserAuthInfo userAuthInfo) {
                    finishWithSuccess(1003);
                }
            });
        } else {
            Toast.makeText(this, "QQ登录异常", Toast.LENGTH_SHORT).show();
            reportLoginStatus("QQ", "failed");
        }
    }

    @Override
    public void onQQRespError() {
        // Unlike the success path, nothing is shown to the user here; only the failure event is
        // logged.
        reportLoginStatus("QQ","failed");
        setLoading(false);
    }

    @Override
    public void onWeiboRespSuccess(String openId, String accessToken) {
        setLoading(false);
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
            UserService.getInstance(this).loginWithWeibo(accessToken).subscribe(new Subscriber<UserAuthInfo>() {
                @Override
                public void onCompleted() {
                    reportLoginStatus("weibo","success");
                }

                @Override
                public void onError(Throwable t) {
                    reportLoginStatus("weibo","failed");
                    Toast.makeText(LoginActivity.this, "微博登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(UserAuthInfo userAuthInfo) {
                    finishWithSuccess(1003);
                }
            });
        } else {
            Toast.makeText(this, "微博登录异常", Toast.LENGTH_SHORT).show();
            reportLoginStatus("weibo","failed");
        }
    }

    @Override
    public void onWeiboRespFailed() {
        // The spinner is not touched because the Weibo button never turns it on.
        reportLoginStatus("weibo","failed");
    }

    private void loginWithWechat (Bundle extras) {
        // The "code" extra carries the WeChat authorization code; a missing or empty code is
        // treated as a failed login.
        String oauthCode = extras.getString("code");
        setLoading(false);
        if (TextUtils.isEmpty(oauthCode)) {
            Toast.makeText(this, "微信登录异常", Toast.LENGTH_SHORT).show();
            reportLoginStatus("wechat","failed");
        } else {
            UserService.getInstance(this).loginWithWechat(oauthCode).subscribe(new Subscriber<UserAuthInfo>() {
                @Override
                public void onCompleted() {
                    reportLoginStatus("wechat","success");
                }

                @Override
                public void onError(Throwable t) {
                    reportLoginStatus("wechat","failed");
                    Toast.makeText(LoginActivity.this, "微信登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(UserAuthInfo userAuthInfo) {
                    finishWithSuccess(1003);
                }
            });
        }
    }

    private void bindClickListeners (){
        findViewById(R.id.btn_qq_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner stays visible until onActivityResult or a QQ callback hides it.
                setLoading(true);
                qqPlatform.login(LoginActivity.this);
            }
        });
        findViewById(R.id.btn_wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatPlatform = new WechatAuthHandler();
                // With WeChat missing, no request is sent and only a toast appears.
                if (wechatPlatform.isWechatInstalled()) {
                    setLoading(true);
                    // The reply does not come back as a callback; it arrives later as a
                    // "kejian_wechat_resp" intent that checkIntent picks up.
                    wechatPlatform.sendAuthRequest("LoginActivity", LoginActivity.this);
                } else {
                    Toast.makeText(LoginActivity.this, "你还未安装微信哦~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.btn_wb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weiboPlatform = new WeiboPlatform(LoginActivity.this);
                weiboPlatform.login(LoginActivity.this);
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result hides the spinner, whichever platform started it.
        setLoading(false);
        // 11101 is the request code of the QQ login
        if (requestCode == 11101) {
            if (qqPlatform == null || qqPlatform.uiListener == null) {
                Toast.makeText(this, "QQ登录异常", Toast.LENGTH_SHORT).show();
            } else {
                c_2.a(data, qqPlatform.uiListener);
            }
        } else if (weiboPlatform != null && weiboPlatform.ssoHandler != null) {
            weiboPlatform.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    private void setLoading (boolean loading) {
        // INVISIBLE keeps the bar's layout space, so the buttons do not shift when loading starts.
        progressBar.setVisibility(loading? View.VISIBLE: View.INVISIBLE);
    }

    private void finishWithSuccess (int reqCode) {
        // Only 1003 triggers the success path, and every call in this class passes 1003.
        if(reqCode == 1003){
            loginSucceeded = true;
            setResult(102, new Intent());
            // Broadcast before finish so that listeners learn of the login even while this screen
            // closes.
            sendBroadcast(new Intent("action_login_success"));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!loginSucceeded) {
            // Any exit without a successful login, including the close button and back, sends the
            // cancel broadcast.
            sendBroadcast(new Intent("action_login_cancel"));
        }
    }

    private void reportLoginStatus(String thirdParty, String status) {
        // LinkedHashMap keeps the parameters in insertion order, status first and then
        // third-party.
        LinkedHashMap<String, String> paramers = new LinkedHashMap<>();
        paramers.put("status", status);
        paramers.put("third-party", thirdParty);
        MxStatisticsAgent.onEvent("Account_Login_PPC_YZY", paramers);
    }

}
