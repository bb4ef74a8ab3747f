/*
 * Declares the account operations a client calls: login by credentials or by string, logout, token
 * refresh, registration, password change and reset, profile, account and product queries, phone
 * and third-party binding, password checks, sharing and verification codes. It also declares
 * isLogin and getToken for the current session. Results come back through an AccountListener, not
 * as return values. T is the listener's result type on the methods that declare
 * AccountListener<T>.
 */
package com.jalmelio.account.service;

import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.entity.type.OperateType;
import com.jalmelio.account.entity.type.ScenesType;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.account.oauth.pojo.SharePOJO;

public interface IAccountService<T> {

    public boolean isLogin();

    public void login(MxAccount mData, OperateType mType, AccountListener<T> listener);
    
    public void login(String token, OperateType mType, AccountListener<T> listener);
    
    public void logout(AccountListener  listener);

    public void updateToken(String apiUrl, AccountListener<T>  listener);

    //第三方绑定
    public void bindThirdParty(OperateType mType, boolean isFromThirdCallback, AccountListener listener);

    public String getToken();

    public void share(OperateType type, SharePOJO mShareData, AccountListener<T> listener);

    //注册
    public void register(MxAccount mData, AccountListener<T>  listener);

    //修改密码
    public void modifyPwd(String oldPassword, String password, AccountListener listener);

    //重置密码
    public void resetPassword(MxAccount mData, boolean isPhoneLogin, AccountListener listener);

    //获取用户信息
    public void getAccountInfo(AccountListener listener);

    //获取产品列表
    public void getProductList(AccountListener listener);

    //获取注册账户信息
    public void getProfile(AccountListener listener);

    //绑定手机号
    public void bindPhone(MxAccount mData, AccountListener listener);

    //验证密码
    public void verifyPassword( String password, AccountListener listener);
    
    public void sendVerifyCode(String phone, boolean isSendByEamil,ScenesType mScenesType, AccountListener  listener);
    
    /**
     * Binds WeChat with an access token the caller already holds.
     */
    public void bindWechat(String accessToken,AccountListener mListener);

}
