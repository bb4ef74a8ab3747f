/*
 * Sends account actions to two helpers. MxAccount takes phone/password login, registration,
 * passwords, profile and product queries, phone binding, verification codes and logout.
 * ThirdPartyAccount takes WeChat, Weibo and QQ login, token login, sharing, and the activity and
 * intent callbacks those flows return through. Some methods first check required fields, report a
 * failure to the listener and stop without calling a helper; the others pass their arguments
 * straight through. Both helpers are created once in the constructor and kept, so any state they
 * build up is shared by all later calls.
 */
package com.jalmelio.account.service;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.entity.ThirdPartyAccount;
import com.jalmelio.account.entity.type.OperateType;
import com.jalmelio.account.entity.type.ScenesType;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.account.oauth.pojo.SharePOJO;

public class AccountServiceImpl {
    /**
     * Both helpers are set only in the constructor and never replaced, so one pair serves every
     * call on this instance.
     */
    private MxAccount mMxAccount;
    private ThirdPartyAccount mThirdAccount;

    public AccountServiceImpl() {
        Log.e("ZGP", "AccountServiceImpl-->初始化()");
        mMxAccount = new MxAccount();
        mThirdAccount = new ThirdPartyAccount();
    }

    /**
     * mData is read only for LOGIN_JALMELIO_ACCOUNT, so it may be null for the third-party types. A
     * null mType throws in the switch.
     */
    public void login(MxAccount mData, OperateType mType, AccountListener listener) {
        Log.e("ZGP", "AccountServiceImpl-->login()");
        // A null mType throws here. Any OperateType other than the four cases does nothing, and
        // the listener is never called.
        switch (mType) {
        case LOGIN_JALMELIO_ACCOUNT:
            // Phone is checked before password, so when both are empty only the empty-account
            // message is reported.
            if (TextUtils.isEmpty(mData.phone)) {
                listener.onFail("账户名为空!");
                return;
            }
            if (TextUtils.isEmpty(mData.password)) {
                listener.onFail("账户密码为空!");
                return;
            }
            mMxAccount.login(mData.phone, mData.password, listener);
            break;
        case LOGIN_WECHAT:
            mThirdAccount.login(mType, listener);
            break;
        case LOGIN_WEIBO:
            mThirdAccount.login(mType, listener);
            break;
        case LOGIN_QQ:
            mThirdAccount.login(mType, listener);
            break;
        }
    }
    
    /**
     * The string is passed to loginByToken as its first argument. Unlike the other login, nothing
     * is checked before the call.
     */
    public void login(String appName, OperateType mType, AccountListener listener){
        Log.e("ZGP", "AccountServiceImpl-->loginByToken()");
        mThirdAccount.loginByToken(appName,mType, listener);
    }

    public void share(OperateType type, SharePOJO mShareData, AccountListener listener) {
        mThirdAccount.share(type, mShareData, listener);
    }

    public void updateToken(String apiUrl, AccountListener listener) {
        mMxAccount.updateTokenToServer(apiUrl, listener);
    }

    /**
     * Checks phone, then password, then verification code. The first empty one is reported and
     * nothing is sent.
     */
    public void register(MxAccount mData, AccountListener listener) {

        if (TextUtils.isEmpty(mData.phone)) {
            listener.onFail("账户名为空!");
            return;
        }
        if (TextUtils.isEmpty(mData.password)) {
            listener.onFail("账户密码为空!");
            return;
        }
        if (TextUtils.isEmpty(mData.verifyCode)) {
            listener.onFail("验证码为空!");
            return;
        }
        mMxAccount.register( mData, listener);
    }

    /**
     * No fields are checked here; empty passwords go straight to MxAccount.
     */
    public void modifyPassword(String oldPassword, String password, AccountListener listener) {
        mMxAccount.modifyPassword( oldPassword, password, listener);
    }

    public void resetPassword(MxAccount mData, boolean isPhoneLogin,AccountListener listener) {
        mMxAccount.resetPassword(mData,isPhoneLogin, listener);
    }

    public void getAccountInfo(AccountListener listener) {
        mMxAccount.getAccountInfo(listener);
    }

    public void getProfile(AccountListener listener) {
        mMxAccount.getProfile(listener);
    }

    /**
     * Uses the same three checks in the same order as register.
     */
    public void bindPhone(MxAccount mData, AccountListener listener) {
        if (TextUtils.isEmpty(mData.phone)) {
            listener.onFail("账户名为空!");
            return;
        }
        if (TextUtils.isEmpty(mData.password)) {
            listener.onFail("账户密码为空!");
            return;
        }
        if (TextUtils.isEmpty(mData.verifyCode)) {
            listener.onFail("验证码为空!");
            return;
        }
        // The helper takes its arguments as phone, code, password, which is not the order the
        // fields were checked in.
        mMxAccount.bindPhone( mData.phone, mData.verifyCode,mData.password, listener);
    }

    /**
     * When the call does not come from a third-party callback, MxAccount binds with an empty
     * access token; when it does, ThirdPartyAccount handles the binding.
     */
    public void bindThirdParty(OperateType mType, boolean isFromThirdCallback,AccountListener listener) {
        if (!isFromThirdCallback){
            mMxAccount.bindThirdParty(mType, "", listener);
        }else{
            mThirdAccount.bindThirdParty(mType,listener);
            
        }
    }

    public void verifyPassword(String password, AccountListener listener) {
        mMxAccount.verifyPassword(password, listener);
    }


    public void sendVerifyCode(String phone, boolean isSendByEamil, ScenesType mType,AccountListener  listener) {
        mMxAccount.sendVerifyCode( phone, isSendByEamil,mType,listener);
    }

    public void getProductList(AccountListener listener) {
        mMxAccount.getProductList(listener);
    }

    public void logout(AccountListener listener) {
        mMxAccount.logout(listener);
    }
    
    /**
     * Passes activity results on so ThirdPartyAccount can finish flows it started; enCode goes
     * through unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, String enCode) {
        mThirdAccount.onActivityResult(requestCode, resultCode, data, enCode);
    }
    
    public void onNewIntent(Intent data) {
        mThirdAccount.onNewIntent(data);
    }
    
    /**
     * Takes the same MxAccount path as bindThirdParty, but with BIND_WECHAT fixed and the given
     * token in place of an empty one.
     */
    public void bindWechat(String accessToken,AccountListener mListener){
        mMxAccount.bindThirdParty(OperateType.BIND_WECHAT, accessToken, mListener);
    }

}
