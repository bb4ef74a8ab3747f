/*
 * Drives account registration and password reset through the account screens under Robolectric,
 * using the AccountScreens helpers to open screens, type, tap and pick up each activity the app
 * starts. Each SMS code is read back from the stub server's state after the screen's "get code"
 * button is tapped, so no code is known in advance. As each screen finishes, its result code is
 * checked and then handed to the screen that started it, innermost screen first. The end state is
 * checked both in the app's stored auth info and in the server's account and user records.
 */
package com.nornedex.infomation.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.account.activities.AccountMainActivity;
import com.nornedex.infomation.account.activities.ForgetPasswordActivity;
import com.nornedex.infomation.account.activities.LoginActivity;
import com.nornedex.infomation.account.activities.PerfectInfoActivity;
import com.nornedex.infomation.account.activities.RegisterActivity;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering with an SMS code and completing the profile, and a forgotten password reset by code. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest extends AccountScreens {

    @Test
    public void registersWithSmsCodeThenCompletesTheProfile() throws Exception {
        String phone = "13900000009";
        // As UserUtils.openRegister opens it (the red-packet offer).
        AccountMainActivity main = open(AccountMainActivity.class, new Intent().putExtra("from", "redpacket")
                .putExtra("bind", true).putExtra("register", true).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).get();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.account_phone, phone);
        // sendCode runs before the outer type call: it taps this field's own "get code" button,
        // waits for the sent toast and returns the code the server holds for the phone.
        type(register, R.id.account_verify_code, sendCode(register, R.id.account_verify_code, phone));
        type(register, R.id.account_password, "secret123");
        tap(register, R.id.btn_register);
        toast("注册成功");

        PerfectInfoActivity profile = next(PerfectInfoActivity.class);
        EditText nickname = profile.findViewById(R.id.account_nickname).findViewById(R.id.edt_name);
        // The profile screen fills the nickname field by itself; waiting until it is non-empty
        // keeps that fill from replacing the nickname typed next.
        assertTrue(Screens.waitFor(() -> nickname.getText().length() > 0, 10));
        type(profile, R.id.account_nickname, "小明同学");
        tap(profile, R.id.account_gender_boy);
        tap(profile, R.id.account_btn_complete);
        // Results travel inward to outward: profile finishes with 1005 and hands it to register,
        // which then must finish with 1004 and hand that to main, which must finish with 1002.
        finished(profile, 1005);
        returnTo(register, profile);
        finished(register, 1004);
        returnTo(main, register);
        finished(main, 1002);

        assertEquals("小明同学", UserUtils.getAuthInfo().user.nickname);
        // Holds the state object's lock while the server records are read.
        synchronized (server.state()) {
            State.Account account = server.state().accountByName(phone);
            assertEquals("secret123", account.password);
            State.User user = server.state().user(String.valueOf(account.accountId));
            assertEquals("小明同学", user.nickname);
            // The boy button tapped on the profile screen is stored as gender 1.
            assertEquals(1, user.gender);
        }
    }

    @Test
    public void resetsAForgottenPasswordWithAnSmsCode() throws Exception {
        // LoginActivity is opened by the chooser's login button, with no extras.
        LoginActivity login = open(LoginActivity.class, new Intent()).get();
        // A password is left in the field so the check after the reset can see that the login
        // screen emptied it.
        type(login, R.id.account_password, "forgotten");
        tap(login, R.id.tv_forget_pwd);
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
        // The reset screen's phone field is account_name, not account_phone as on the register and
        // login screens.
        type(forget, R.id.account_name, PHONE);
        type(forget, R.id.account_verify_code, sendCode(forget, R.id.account_verify_code, PHONE));
        type(forget, R.id.account_password, "renewed123");
        tap(forget, R.id.account_btn_complete);
        finished(forget, 1006);
        toast("新密码设置成功");
        returnTo(login, forget);
        // account_password is a wrapper view; the EditText inside it is edt_password.
        assertEquals("", ((EditText) login.findViewById(R.id.account_password).findViewById(R.id.edt_password)).getText().toString());
        synchronized (server.state()) {
            assertEquals("renewed123", server.state().accountByName(PHONE).password);
        }
    }
}
