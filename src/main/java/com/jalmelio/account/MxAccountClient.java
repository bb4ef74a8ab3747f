package com.jalmelio.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalmelio.account.api.ApiInterceptor;
import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.entity.ThirdPartyAccount;
import com.jalmelio.account.entity.type.OperateType;
import com.jalmelio.account.entity.type.ScenesType;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.account.oauth.pojo.SharePOJO;
import com.jalmelio.account.service.AccountServiceImpl;
import com.jalmelio.account.service.IAccountService;
import com.jalmelio.account.utils.AccountUtils;

/**
 * 账号 SDK 的入口: 每个页面用自己的 Activity 创建一个 client。
 * Every call goes to the client's AccountServiceImpl, which runs it against the account service
 * (AccountApi) or a platform (oauth.AuthAPI, which needs the Activity) and tells the listener on
 * the main thread. The signed-in account and its token are kept by AccountUtils across restarts.
 */
public class MxAccountClient implements IAccountService {

    private final AccountServiceImpl mService;

    public MxAccountClient(Activity activity) {
        init(activity);
        // AccountServiceImpl builds its ThirdPartyAccount with no arguments; it takes this Activity.
        ThirdPartyAccount.setNextActivity(activity);
        mService = new AccountServiceImpl();
    }

    /**
     * Sets up the SDK's stored account and its request interceptor. The constructor calls it too,
     * so calling it again (MyApplication does, once) changes nothing.
     */
    public static void init(Context context) {
        AccountUtils.init(context);
        ApiInterceptor.getInstance().init(context);
    }

    @Override
    public boolean isLogin() {
        return !TextUtils.isEmpty(AccountUtils.getToken());
    }

    @Override
    public String getToken() {
        return AccountUtils.getToken();
    }

    /**
     * LOGIN_JALMELIO_ACCOUNT signs in with data's phone and password; LOGIN_QQ, LOGIN_WECHAT and
     * LOGIN_WEIBO through the platform (data may be null). Success gives the MxAccount.
     */
    @Override
    public void login(MxAccount data, OperateType type, AccountListener listener) {
        mService.login(data, type, listener);
    }

    /**
     * Signs in with a platform's token (WeChat: the code of its answer). Success gives the MxAccount.
     */
    @Override
    public void login(String token, OperateType type, AccountListener listener) {
        mService.login(token, type, listener);
    }

    @Override
    public void logout(AccountListener listener) {
        mService.logout(listener);
    }

    /**
     * Success gives the new token (String), already stored.
     */
    @Override
    public void updateToken(String token, AccountListener listener) {
        mService.updateToken(token, listener);
    }

    @Override
    public void bindThirdParty(OperateType type, boolean isFromThirdCallback, AccountListener listener) {
        mService.bindThirdParty(type, isFromThirdCallback, listener);
    }

    @Override
    public void share(OperateType type, SharePOJO shareData, AccountListener listener) {
        mService.share(type, shareData, listener);
    }

    /**
     * Success gives the MxAccount, signed in.
     */
    @Override
    public void register(MxAccount data, AccountListener listener) {
        mService.register(data, listener);
    }

    @Override
    public void modifyPwd(String oldPassword, String password, AccountListener listener) {
        mService.modifyPassword(oldPassword, password, listener);
    }

    @Override
    public void resetPassword(MxAccount data, boolean isPhoneLogin, AccountListener listener) {
        mService.resetPassword(data, isPhoneLogin, listener);
    }

    /**
     * Success gives the AccountInfoPOJO.
     */
    @Override
    public void getAccountInfo(AccountListener listener) {
        mService.getAccountInfo(listener);
    }

    /**
     * Success gives a List of AllowedProduct (empty when there are none).
     */
    @Override
    public void getProductList(AccountListener listener) {
        mService.getProductList(listener);
    }

    @Override
    public void getProfile(AccountListener listener) {
        mService.getProfile(listener);
    }

    @Override
    public void bindPhone(MxAccount data, AccountListener listener) {
        mService.bindPhone(data, listener);
    }

    @Override
    public void verifyPassword(String password, AccountListener listener) {
        mService.verifyPassword(password, listener);
    }

    /**
     * isPhone (IAccountService calls it isSendByEamil) is true for a phone number: an SMS code.
     */
    @Override
    public void sendVerifyCode(String phone, boolean isPhone, ScenesType scenesType, AccountListener listener) {
        mService.sendVerifyCode(phone, isPhone, scenesType, listener);
    }

    /**
     * Binds WeChat with the code of its answer; an empty code unbinds it.
     */
    @Override
    public void bindWechat(String accessToken, AccountListener listener) {
        mService.bindWechat(accessToken, listener);
    }

    /**
     * The host Activity forwards every result; enCode is the platform in use ("qq" hands the
     * result to QQ).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, String enCode) {
        mService.onActivityResult(requestCode, resultCode, data, enCode);
    }

    public void onNewIntent(Intent data) {
        mService.onNewIntent(data);
    }
}
