package com.nornedex.infomation.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.account.activities.AccountMainActivity;
import com.nornedex.infomation.account.activities.LoginActivity;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.wxapi.WXEntryActivity;
import com.nornedex.stubserver.StubServer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the account screens' tests share: the server stand-in, and a user's taps and typing on the screens. */
public abstract class AccountScreens {

    /** A seeded account (stubs/server seed.json) with a phone and a password. */
    static final String PHONE = "13800000001";
    static final String PASSWORD = "123456";

    StubServer server;
    private static long lastTap;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
    }

    /** The activity the app last started, started as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) {
        Activity next = Screens.follow();
        assertEquals(type, next == null ? null : next.getClass());
        return (T) next;
    }

    /** The screen that started child for a result gets child's result, as when child has finished. */
    static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Types into the field (an EditText, or the account views that hold one). */
    static void type(Activity screen, int field, String text) {
        editText(screen.findViewById(field)).setText(text);
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a view; screens drop taps that come within ClickThrottle's interval of the last, so a user waits that long. */
    void tap(Activity screen, int id) throws Exception {
        tap(screen.findViewById(id));
    }

    void tap(View view) throws Exception {
        Screens.waitFor(() -> now() - lastTap > ClickThrottle.CLICK_INTERVAL_THRESHOLD + 50, 2);
        lastTap = now();
        assertTrue(view.isEnabled());
        view.performClick();
    }

    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /** Waits for a toast with this text to be the latest one shown. */
    static void toast(String text) throws Exception {
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static void finished(Activity screen, int resultCode) throws Exception {
        assertTrue(screen + " still open", Screens.waitFor(screen::isFinishing, 10));
        assertEquals(resultCode, shadowOf(screen).getResultCode());
    }

    /** Taps "get code" of the screen's verify-code field and returns the code the server sent to the phone. */
    String sendCode(Activity screen, int codeField, String phone) throws Exception {
        tap(screen.findViewById(codeField).findViewById(R.id.btn_send_verifycode));
        toast(screen.getString(R.string.mx_account_send_success));
        return server.state().verifyCode(phone);
    }

    /** Signs in with phone and password as a user does: the login chooser, then the phone login screen. */
    void signIn(String phone, String password) throws Exception {
        AccountMainActivity main = open(AccountMainActivity.class, new Intent().putExtra("from", "other")).get();
        tap(main, R.id.btn_login);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.account_phone, phone);
        type(login, R.id.account_password, password);
        tap(login, R.id.btn_login);
        finished(login, 1003);
        returnTo(main, login);
        finished(main, 1002);
    }

    /**
     * WeChat answers an authorisation as the WeChat app does: it starts WXEntryActivity with its response, which
     * the real SDK reads and checks. The screen that asked is paused meanwhile (WXEntryActivity is translucent).
     */
    static void wechatAnswers(ActivityController<? extends Activity> asker, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        int sdkVersion = 0x27000D00;
        String wechat = "com.tencent.mm";
        Intent intent = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wechat)
                // The SDK's own checksum of the message (it has no content here), as WeChat signs it.
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdkVersion, wechat))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        asker.pause();
        ActivityController<WXEntryActivity> entry = open(WXEntryActivity.class, intent);
        assertTrue(entry.get().isFinishing());
        asker.resume();
    }
}
