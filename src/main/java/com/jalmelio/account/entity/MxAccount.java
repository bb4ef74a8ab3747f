package com.jalmelio.account.entity;

import android.text.TextUtils;

import com.jalmelio.account.api.AccountApi;
import com.jalmelio.account.api.ApiException;
import com.jalmelio.account.api.MxSubscriber;
import com.jalmelio.account.entity.type.OperateType;
import com.jalmelio.account.entity.type.ScenesType;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.account.pojo.AccountInfoPOJO;
import com.jalmelio.account.pojo.AllowedProductPOJO;
import com.jalmelio.account.pojo.TokenPOJO;
import com.jalmelio.account.utils.AccountUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 账号实体: 服务端返回的账户 (登录、注册、第三方登录、资料), 也是手机号账户各项操作的执行者。
 * Each operation subscribes to the matching AccountApi call and tells the listener on the main
 * thread: onSuccess with the result, or onFail with the server's (or the network's) message. A
 * login or registration that succeeds is stored through AccountUtils, so it survives a restart.
 * Gson fills the public fields from the server's "data"; the class keeps no other instance state.
 */
public class MxAccount {

    /**
     * 手机号 (登录、注册、绑定、找回密码时由调用方填写)
     */
    public String phone;
    /**
     * 密码, 只用于请求, 不保存
     */
    public String password;
    /**
     * 验证码, 只用于请求
     */
    public String verifyCode;
    /**
     * 账户 token (服务端返回)
     */
    public String token;
    /**
     * 账户 id (服务端返回)
     */
    public int account_id;
    /**
     * 是否已绑定手机号 (服务端返回)
     */
    public boolean has_phonenum;

    /**
     * 手机号 + 密码登录, 成功时回调 MxAccount
     */
    public void login(String phone, String password, final AccountListener listener) {
        AccountApi.login(phone, password).subscribe(new LoginSubscriber(listener));
    }

    /**
     * 手机号注册, 成功时回调 MxAccount (已登录)
     */
    public void register(MxAccount data, final AccountListener listener) {
        AccountApi.register(data.phone, data.password, data.verifyCode).subscribe(new LoginSubscriber(listener));
    }

    /**
     * The account API has no sign-out call: signing out forgets the stored account and token and
     * tells the listener at once.
     */
    public void logout(AccountListener listener) {
        AccountUtils.clear();
        listener.onSuccess(true);
    }

    /**
     * 绑定 (或更换) 手机号, 需要当前密码和新手机号收到的验证码
     */
    public void bindPhone(final String phone, String verifyCode, String password, final AccountListener listener) {
        AccountApi.bindingPhone(phone, password, verifyCode).subscribe(new ListenerSubscriber<Boolean>(listener) {
            @Override
            public void onNext(Boolean result) {
                MxAccount account = AccountUtils.getAccount();
                if (account != null) {
                    account.phone = phone;
                    account.has_phonenum = true;
                    AccountUtils.saveAccount(account);
                }
                super.onNext(result);
            }
        });
    }

    /**
     * 找回密码: isPhone 为 true 时 data.phone 是手机号, 否则是邮箱
     */
    public void resetPassword(MxAccount data, boolean isPhone, AccountListener listener) {
        AccountApi.findPassword(isPhone, data.phone, data.password, data.verifyCode)
                .subscribe(new ListenerSubscriber<Boolean>(listener));
    }

    /**
     * 用旧密码修改密码
     */
    public void modifyPassword(String oldPassword, String password, AccountListener listener) {
        AccountApi.resetPwdByPwd(oldPassword, password).subscribe(new ListenerSubscriber<Boolean>(listener));
    }

    /**
     * 验证当前密码
     */
    public void verifyPassword(String password, AccountListener listener) {
        AccountApi.verifyPassword(password).subscribe(new ListenerSubscriber<Boolean>(listener));
    }

    /**
     * The flag is the callers' "isPhone" (MxEditTextVerifyCode passes true for a phone number) and
     * goes to AccountApi.sendVerifyCode as is: true sends an SMS code to content, false a mail.
     */
    public void sendVerifyCode(String content, boolean isPhone, ScenesType scenesType, AccountListener listener) {
        AccountApi.sendVerifyCode(isPhone, content, scenesName(scenesType))
                .subscribe(new ListenerSubscriber<Boolean>(listener));
    }

    /**
     * 绑定第三方账号; accessToken 为空表示解除绑定
     */
    public void bindThirdParty(OperateType type, String accessToken, AccountListener listener) {
        AccountApi.bindThridParty(ThirdPartyAccount.platformOf(type), accessToken)
                .subscribe(new ListenerSubscriber<Boolean>(listener));
    }

    /**
     * 刷新 token: 成功时保存新 token, 回调新 token (String)
     */
    public void updateTokenToServer(String token, final AccountListener listener) {
        AccountApi.updateToken(token).subscribe(new ListenerSubscriber<TokenPOJO>(listener) {
            @Override
            public void onNext(TokenPOJO result) {
                if (result == null || TextUtils.isEmpty(result.token)) {
                    listener.onFail(ERROR_NO_DATA);
                    return;
                }
                AccountUtils.saveToken(result.token);
                listener.onSuccess(result.token);
            }
        });
    }

    /**
     * 账户的绑定信息 (AccountInfoPOJO)
     */
    public void getAccountInfo(AccountListener listener) {
        AccountApi.getAccountInfo().subscribe(new ListenerSubscriber<AccountInfoPOJO>(listener));
    }

    /**
     * 注册账户的资料 (MxAccount)
     */
    public void getProfile(AccountListener listener) {
        AccountApi.getProfile().subscribe(new ListenerSubscriber<MxAccount>(listener));
    }

    /**
     * 授权产品列表 (List&lt;AllowedProduct&gt;), 没有时为空列表
     */
    public void getProductList(final AccountListener listener) {
        AccountApi.getAllowedProduct().subscribe(new ListenerSubscriber<AllowedProductPOJO>(listener) {
            @Override
            public void onNext(AllowedProductPOJO result) {
                listener.onSuccess(result != null && result.list != null ? result.list : new ArrayList<AllowedProduct>());
            }
        });
    }

    /**
     * 验证码的使用情景在请求中的名字, 如 TYPE_RESET_PASSWORD 为 "reset_password"; 没有情景时为 "other"
     */
    static String scenesName(ScenesType scenesType) {
        if (scenesType == null) {
            scenesType = ScenesType.TYPE_OTHER;
        }
        return scenesType.name().substring("TYPE_".length()).toLowerCase(Locale.US);
    }

    static final String ERROR_NO_DATA = "服务器返回数据为空";

    static final String ERROR_UNKNOWN = "请求失败";

    /**
     * Hands the result to listener.onSuccess and an error's message to listener.onFail.
     */
    static class ListenerSubscriber<T> extends MxSubscriber<T> {

        final AccountListener listener;

        ListenerSubscriber(AccountListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onNext(T result) {
            listener.onSuccess(result);
        }

        @Override
        protected void onError(ApiException error) {
            String message = error.getMessage();
            listener.onFail(TextUtils.isEmpty(message) ? ERROR_UNKNOWN : message);
        }
    }

    /**
     * A login (by phone, by registration or by a third party) that succeeds: the account is
     * stored, then handed to the listener.
     */
    static class LoginSubscriber extends ListenerSubscriber<MxAccount> {

        LoginSubscriber(AccountListener listener) {
            super(listener);
        }

        @Override
        public void onNext(MxAccount account) {
            if (account == null || TextUtils.isEmpty(account.token)) {
                listener.onFail(ERROR_NO_DATA);
                return;
            }
            AccountUtils.saveAccount(account);
            listener.onSuccess(account);
        }
    }
}
