package com.jalmelio.account.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.entity.deviceinfo.DeviceInfo;

/**
 * The signed-in account and its token, kept in the SDK's SharedPreferences file so they survive a
 * restart. Only what identifies the account is stored (token, account id, phone and whether one is
 * bound); the password and verify code never are.
 */
public class AccountUtils {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_PHONE = "phonenum";
    private static final String KEY_HAS_PHONE = "has_phonenum";

    private static SharedPreferences sPreferences;

    /**
     * Must run before the other calls (MxAccountClient.init does it); until then nothing is stored
     * and getToken gives null.
     */
    public static synchronized void init(Context context) {
        if (sPreferences == null) {
            sPreferences = context.getApplicationContext().getSharedPreferences(DeviceInfo.GROWTH_SP_FILE,
                    Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        }
    }

    /**
     * 当前登录账户的 token, 未登录时为 null
     */
    public static String getToken() {
        return sPreferences == null ? null : sPreferences.getString(KEY_TOKEN, null);
    }

    /**
     * 更新 token (刷新 token 之后), 账户的其他信息不变
     */
    public static void saveToken(String token) {
        if (sPreferences != null) {
            sPreferences.edit().putString(KEY_TOKEN, token).commit();
        }
    }

    /**
     * 当前登录的账户 (只含 token, account_id, phone, has_phonenum), 未登录时为 null
     */
    public static MxAccount getAccount() {
        if (sPreferences == null || sPreferences.getString(KEY_TOKEN, null) == null) {
            return null;
        }
        MxAccount account = new MxAccount();
        account.token = sPreferences.getString(KEY_TOKEN, null);
        account.account_id = sPreferences.getInt(KEY_ACCOUNT_ID, 0);
        account.phone = sPreferences.getString(KEY_PHONE, null);
        account.has_phonenum = sPreferences.getBoolean(KEY_HAS_PHONE, false);
        return account;
    }

    /**
     * 保存登录成功的账户
     */
    public static void saveAccount(MxAccount account) {
        if (sPreferences == null || account == null) {
            return;
        }
        sPreferences.edit()
                .putString(KEY_TOKEN, account.token)
                .putInt(KEY_ACCOUNT_ID, account.account_id)
                .putString(KEY_PHONE, account.phone)
                .putBoolean(KEY_HAS_PHONE, account.has_phonenum)
                .commit();
    }

    /**
     * 退出登录: 清除账户和 token
     */
    public static void clear() {
        if (sPreferences != null) {
            sPreferences.edit()
                    .remove(KEY_TOKEN)
                    .remove(KEY_ACCOUNT_ID)
                    .remove(KEY_PHONE)
                    .remove(KEY_HAS_PHONE)
                    .commit();
        }
    }
}
