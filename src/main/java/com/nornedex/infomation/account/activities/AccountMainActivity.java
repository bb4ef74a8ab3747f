/*
 * Entry screen for signing in. The account and register buttons open LoginActivity and
 * RegisterActivity for a result, and the three social buttons call MxAccountClient.login with an
 * OperateType. Each route that yields an account ends in onLoginSuccess, which saves the token,
 * fetches the profile through UserRepository, stores the auth info, broadcasts
 * action_login_success and returns result 1002 before finishing. The OperateType.LOGIN_WECHAT
 * route can also return through a WechatInfo saved in AppPreferences, which onResume and
 * onNewIntent check. Throttled clicks, back presses and onStop clear that stored value. loginType
 * is shared state carried from the chosen route into the reports and requests.
 */
package com.nornedex.infomation.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.user.service.MxAuthStateReceiver;
import com.nornedex.infomation.user.service.UserRepository;
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.webview.WebViewActivity;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.entity.type.OperateType;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.account.oauth.pojo.WechatInfo;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import rx.Subscriber;

import java.util.Date;
import java.util.LinkedHashMap;

public class AccountMainActivity extends AccountBaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView loginButton;
    private TextView registerButton;
    private TextView agreementText;
    private LinearLayout qqLoginLayout;
    private LinearLayout wechatLoginLayout;
    private LinearLayout weiboLoginLayout;
    private MxAccountClient accountClient;
    /**
     * Set to this in onCreate. This field is separate from the base class's private context and is
     * used here for intents, toasts and the auth broadcast.
     */
    private Context context;

    private String fromSource;
    /**
     * Tag for the route in use. It is set by the social clicks or by the 1003 result, sent to
     * loginByAccount and accountClient.onActivityResult, and reported on success. It stays empty
     * until a route is chosen.
     */
    private String loginType = "";

    /**
     * When true, the result intent also carries need_bind for an account that has no phone number.
     */
    private Boolean needBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_home);
        context = this;
        initViews();
        accountClient = new MxAccountClient(this);
        fromSource = getIntent().getStringExtra("from");
        needBind = getIntent().getBooleanExtra("bind", false);

        // With register set to true, the register screen opens at once, without waiting for a
        // button press.
        if (getIntent().getBooleanExtra("register", false)) {
            startRegister();
        }
    }

    private void initViews() {
        setStatusBar();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        loginButton = (TextView) findViewById(R.id.btn_login);
        registerButton = (TextView) findViewById(R.id.btn_register);
        qqLoginLayout = (LinearLayout) findViewById(R.id.ll_login_qq);
        wechatLoginLayout = (LinearLayout) findViewById(R.id.ll_login_wechat);
        weiboLoginLayout = (LinearLayout) findViewById(R.id.ll_login_weibo);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        agreementText.setOnClickListener(this);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        wechatLoginLayout.setOnClickListener(this);
        weiboLoginLayout.setOnClickListener(this);

        titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat clicks before anything else, including the WechatInfo reset below.
        if (!ClickThrottle.isClickAllowed()) return;
        // Clears any leftover authorization result, so checkWechatLogin cannot reuse a code from
        // an earlier attempt.
        AppPreferences.getDefaultInstance().saveWechatInfo(null);
        switch (v.getId()) {
            case R.id.btn_login:
                Intent intent = new Intent(context, LoginActivity.class);
                // onActivityResult switches on the result code, not the request code, so this
                // login is handled only if LoginActivity finishes with result 1003.
                startActivityForResult(intent, 1003);
                break;
            case R.id.btn_register:
                startRegister();
                break;

            case R.id.tv_agreement:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.mx_account_user_policy));
                intent.putExtra("url", ApiUrls.privacyUrl);
                startActivity(intent);
                break;

            case R.id.ll_login_qq:
                loginType = "qq";
                loginWith(OperateType.LOGIN_QQ);
                break;

            case R.id.ll_login_wechat:
                loginType = "wechat";
                loginWith(OperateType.LOGIN_WECHAT);
                break;

            case R.id.ll_login_weibo:
                loginType = "weibo";
                loginWith(OperateType.LOGIN_WEIBO);
                break;
            default:
                break;

        }
    }

    private void startRegister() {
        reportRegisterClick("register");
        Intent intent = new Intent(context, RegisterActivity.class);
        // Likewise handled only when RegisterActivity finishes with result code 1004.
        startActivityForResult(intent, 1004);
    }

    private void loginWith(OperateType loginType) {
        showLoading();
        // No account is passed. The OperateType selects the route, and the listener receives the
        // resulting MxAccount.
        accountClient.login((MxAccount) null, loginType, new AccountListener() {
            @Override
            public void onSuccess(Object t) {
                // The result is cast to MxAccount; any other type throws ClassCastException.
                onAccount((MxAccount) t);
            }

            public void onAccount(MxAccount account) {
                cancelLoading();
                onLoginSuccess(account);
            }

            @Override
            public void onFail(String err) {
                cancelLoading();
                Toast.makeText(AccountMainActivity.this, "登录失败 " + err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkWechatLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkWechatLogin();
    }

    private void checkWechatLogin() {
        // When nothing is stored, which is the usual case on resume, this returns at once.
        WechatInfo wechatInfo = AppPreferences.getDefaultInstance().getWechatInfo();
        if (wechatInfo == null) {
            return;
        }
        // Cleared before use, so a code is sent at most once even if onResume runs again while the
        // login call is pending.
        AppPreferences.getDefaultInstance().saveWechatInfo(null);
        //微信授权取消或失败
        if (wechatInfo == null || !wechatInfo.isSuccess || TextUtils.isEmpty(wechatInfo.code)) {
            cancelLoading();
            return;
        }
        // Exchanges the code for an account. loginType keeps the value set by the click.
        accountClient.login(wechatInfo.code, OperateType.LOGIN_WECHAT, new AccountListener() {
            @Override
            public void onSuccess(Object t) {
                onWechatAccount((MxAccount) t);
            }

            public void onWechatAccount(MxAccount account) {
                cancelLoading();
                Toast.makeText(AccountMainActivity.this, "微信登录成功", Toast.LENGTH_SHORT).show();
                onLoginSuccess(account);
            }

            @Override
            public void onFail(String err) {
                cancelLoading();
                Toast.makeText(AccountMainActivity.this, "微信登录失败 " + err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onLoginSuccess(final MxAccount account) {
        // The callers have already dismissed their dialog, so this shows it again while the
        // profile request runs.
        showLoading();
        AuthManager.getInstance().saveUserToken(account.token);
        // Date.getDate gives the day of the month, 1 to 31; on the 15th this stores 15.
        AppPreferences.getDefaultInstance().setUpdateTokenToday(new Date().getDate());

        // account_id becomes a string by concatenation, e.g. 42 gives "42". On the 1003 route a
        // missing extra gives 0.
        UserRepository.getInstance(this).loginByAccount(account.account_id + "", loginType).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                cancelLoading();
                Toast.makeText(context, "获取用户资料失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object o) {
                onUserInfo((UserAuthInfo) o);
            }

            public void onUserInfo(UserAuthInfo authInfo) {
                cancelLoading();
                Toast.makeText(AccountMainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                reportLoginSuccess(loginType);
                // The phone flag from the login response overwrites whatever the profile held.
                authInfo.user.hasPhone = account.has_phonenum;
                AuthManager.getInstance().saveAuthInfo(authInfo);
                MxAuthStateReceiver.sendAuthState(context, true, authInfo);

                Intent intent = new Intent();
                intent.putExtra("from",fromSource) ;
                // need_bind is added only when the caller asked for it and the account has no
                // phone; otherwise the intent carries just from.
                if (needBind) {
                    if (!account.has_phonenum) {
                        intent.putExtra("need_bind", true);
                    }
                }
                // 1002 tells the caller the login succeeded. It is set only here and in the 1004
                // branch.
                setResult(1002, intent);
                AccountMainActivity.this.sendBroadcast(new Intent("action_login_success"));

                // Unlike the register path, this sets the red-packet flag only for an account that
                // already has a phone number.
                if("redpacket".equals(fromSource) && account.has_phonenum) {
                    AppPreferences.getDefaultInstance().setShowNewerRedPacket(true);
                }

                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to MxAccountClient with the current loginType before the codes below
        // are checked.
        accountClient.onActivityResult(requestCode, resultCode, data, loginType);
        switch (resultCode) {
            case 1003:
                MxAccount account = new MxAccount();
                // data is read without a null check, so a 1003 result with no intent throws here.
                account.token = data.getStringExtra("token");
                account.account_id = data.getIntExtra("account_id", 0);
                account.has_phonenum = data.getBooleanExtra("has_phone", false);
                // Set before onLoginSuccess, which passes it to loginByAccount and the success
                // report.
                loginType = "account";
                onLoginSuccess(account);
                break;
            case 1004:
                // Registration skips onLoginSuccess and the profile fetch. The caller gets 1002
                // with an empty intent, so neither from nor need_bind is present.
                setResult(1002, new Intent());
                AccountMainActivity.this.sendBroadcast(new Intent("action_login_success"));
                reportLoginSuccess("register");
                if("redpacket".equals(fromSource)) {
                    AppPreferences.getDefaultInstance().setShowNewerRedPacket(true);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the stored authorization result so it cannot trigger a login the next time this
        // screen resumes.
        AppPreferences.getDefaultInstance().saveWechatInfo(null);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Cleared on stop as well, so a result saved while the screen is hidden is dropped unless
        // onNewIntent or onResume reads it first.
        AppPreferences.getDefaultInstance().saveWechatInfo(null);
        super.onStop();
    }

    private void reportLoginSuccess(String loginType) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("type", loginType);
        // fromSource may be null; LinkedHashMap accepts a null value.
        map.put("from",fromSource) ;
        MxStatisticsAgent.onEvent("Account_LoginSucc_PPC_YZY", map);
    }

    private void reportRegisterClick(String from) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("from", from);
        // Registration clicks record only where they came from; this class always passes register.
        MxStatisticsAgent.onEvent("Register_Click_PPC_YZY", map);
    }
}
