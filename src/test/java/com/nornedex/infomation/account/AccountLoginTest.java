/*
 * Drives the account screens through AccountScreens helpers and checks both what the user sees and
 * what StubServer's state records. The chooser test taps each platform button, sends WeChat
 * answers (cancel, then success), and expects result 1002, a need_bind flag and a new server
 * account. The phone test needs both fields filled and the right password before LoginActivity's
 * 1003 result lets the chooser finish. The token test sets the stored refresh day to another day
 * and expects HomeActivity to fetch a new token and store today again.
 */
package com.nornedex.infomation.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalmelio.account.MxAccountClient;
import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.account.activities.AccountMainActivity;
import com.nornedex.infomation.account.activities.LoginActivity;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.State;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The login chooser with its QQ, WeChat and Weibo buttons, the phone + password login, and the daily token refresh. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends AccountScreens {

    @Test
    public void chooserShowsEachPlatformsAnswerAndSignsInWithWechatsCode() throws Exception {
        // As UserUtils.openBind opens it from a login-gated action.
        ActivityController<AccountMainActivity> chooser = open(AccountMainActivity.class,
                new Intent().putExtra("from", "comment").putExtra("bind", true).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        // The three buttons below each fail with a toast, since no client app for their platform
        // is installed here.
        AccountMainActivity main = chooser.get();
        tap(main, R.id.ll_login_qq);
        toast("登录失败 QQ is not installed");
        tap(main, R.id.ll_login_weibo);
        toast("登录失败 Weibo is not installed");
        tap(main, R.id.ll_login_wechat);
        toast("登录失败 您还未安装微信");

        // A cancelled answer only toasts; the chooser stays open for another try.
        wechatAnswers(chooser, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        toast("取消登录");
        assertFalse(main.isFinishing());

        wechatAnswers(chooser, BaseResp.ErrCode.ERR_OK, "wx-code-new");
        // The WeChat code signs the user in, and the chooser closes with result 1002.
        finished(main, 1002);
        toast("登录成功");
        // A new WeChat account has no phone, and the caller asked for one.
        assertTrue(shadowOf(main).getResultIntent().getBooleanExtra("need_bind", false));
        synchronized (server.state()) {
            // The newest account in the server's list is the one this sign-in created.
            State.Account account = server.state().accounts.get(server.state().accounts.size() - 1);
            assertEquals("wx-code-new", account.oauth.get("wechat"));
            assertEquals(String.valueOf(account.accountId), UserUtils.getUid());
        }
    }

    @Test
    public void logsInWithPhoneAndPasswordOnlyWhenBothAreRight() throws Exception {
        // Opened without the bind extra, unlike the first test.
        AccountMainActivity main = open(AccountMainActivity.class, new Intent().putExtra("from", "mine")).get();
        tap(main, R.id.btn_login);
        LoginActivity login = next(LoginActivity.class);
        // Tapping with empty fields only shows the name hint as a toast; the test stays on the
        // login screen.
        tap(login, R.id.btn_login);
        toast(login.getString(R.string.mx_account_hint_name));

        type(login, R.id.account_phone, PHONE);
        // A wrong password: the server refuses it, and the screen stays open.
        type(login, R.id.account_password, "654321");
        tap(login, R.id.btn_login);
        toast("手机号登录失败 密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.account_password, PASSWORD);
        tap(login, R.id.btn_login);
        finished(login, 1003);
        // Hands the login screen's 1003 result back to the chooser, which then closes itself with
        // 1002.
        returnTo(main, login);
        finished(main, 1002);
        toast("登录成功");
        assertTrue(UserUtils.isLogin());
        // 10001 is the uid the server returns for PHONE.
        assertEquals("10001", UserUtils.getUid());
    }

    @Test
    public void homeRefreshesTheAccountTokenOnANewDay() throws Exception {
        signIn(PHONE, PASSWORD);
        String before = UserUtils.getToken();
        int today = new Date().getDate();
        AppPreferences prefs = AppPreferences.getDefaultInstance();
        // Signing in has just stored today as the refresh day.
        assertEquals(today, prefs.getUpdateTokenToday());
        // The last refresh was on another day.
        prefs.setUpdateTokenToday(today == 1 ? 2 : today - 1);

        // Marks the first run as done, so the app treats the guide as already seen.
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
        HomeActivity home = open(HomeActivity.class, new Intent()).get();
        // Polls until the token differs from the one from sign-in, for up to 10 seconds.
        assertTrue(Screens.waitFor(() -> !before.equals(UserUtils.getToken()), 10));
        String after = UserUtils.getToken();
        assertEquals(today, prefs.getUpdateTokenToday());
        // The account SDK's client must read the same token the app now holds.
        assertEquals(after, new MxAccountClient(home).getToken());
        synchronized (server.state()) {
            // The server maps the new token to account 10001, so the refresh kept the same
            // account.
            assertEquals(Integer.valueOf(10001), server.state().tokens.get(after));
        }
    }
}
