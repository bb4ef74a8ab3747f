/*
 * Tests the account management screen against StubServer. Each flow is driven through the
 * AccountScreens helpers, and the results are checked on screen and in the server's account
 * records. Password changes go through the old password (result 1007) or an SMS code (1006). A
 * WeChat-only account gets a phone and password bound (1009). Changing the phone passes a confirm
 * dialog and a password check, then sends 1008 back through two screens. A WeChat link is bound
 * and then unbound. manager() waits until the rows have loaded, and the private readers take the
 * server state's lock.
 */
package com.nornedex.infomation.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.account.activities.AccountBindPhoneActivity;
import com.nornedex.infomation.account.activities.AccountMainActivity;
import com.nornedex.infomation.account.activities.ManagerInfoActivity;
import com.nornedex.infomation.account.activities.ResetPasswordByPhoneActivity;
import com.nornedex.infomation.account.activities.ResetPasswordByPwdActivity;
import com.nornedex.infomation.account.activities.ResetPhoneActivity;
import com.nornedex.infomation.account.activities.VerifyPasswordActivity;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.stubserver.State;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The account management screen (Settings → account) and the password and phone screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest extends AccountScreens {

    /**
     * Changes the password twice; each new value is checked against the server's stored password,
     * not only against a toast.
     */
    @Test
    public void changesThePasswordWithTheOldOneOrAnSmsCode() throws Exception {
        signIn(PHONE, PASSWORD);
        ManagerInfoActivity manager = manager().get();
        tap(manager, R.id.account_manager_password);
        ResetPasswordByPwdActivity byPassword = next(ResetPasswordByPwdActivity.class);
        type(byPassword, R.id.edt_password_old, PASSWORD);
        type(byPassword, R.id.edt_password_new, "changed123");
        tap(byPassword, R.id.btn_ok);
        // 1007 is the result of a change made with the old password; the SMS path below finishes
        // with 1006.
        finished(byPassword, 1007);
        toast(manager.getString(R.string.mx_account_password_modify_success));
        assertEquals("changed123", password(PHONE));
        // Brings the manager back to the front before the second change starts from it.
        returnTo(manager, byPassword);

        // "Verify by phone" instead of the old password.
        tap(manager, R.id.account_manager_password);
        // tv_verify leaves the old-password screen for the SMS-code screen.
        tap(next(ResetPasswordByPwdActivity.class), R.id.tv_verify);
        ResetPasswordByPhoneActivity byPhone = next(ResetPasswordByPhoneActivity.class);
        // The bound phone is shown with its middle four digits masked.
        assertEquals("当前绑定的手机号：138****0001", text(byPhone, R.id.tv_bind_phone));
        // sendCode asks for a code for the phone and returns the one the server issued, which is
        // then typed in.
        type(byPhone, R.id.edt_verifycode, sendCode(byPhone, R.id.edt_verifycode, PHONE));
        type(byPhone, R.id.edt_password_new, "bycode1234");
        tap(byPhone, R.id.btn_ok);
        finished(byPhone, 1006);
        toast("新密码设置成功");
        assertEquals("bycode1234", password(PHONE));
    }

    @Test
    public void bindsAPhoneToAnAccountThatHasNone() throws Exception {
        // Signed in with WeChat: the account has neither phone nor password.
        ActivityController<AccountMainActivity> chooser = open(AccountMainActivity.class, new Intent().putExtra("from", "other"));
        // A WeChat code the server has not seen before, used to create the phone-less account.
        wechatAnswers(chooser, BaseResp.ErrCode.ERR_OK, "wx-code-nophone");
        finished(chooser.get(), 1002);
        String phone = "13700000007";

        // As UserUtils.openBindPhoneFrom opens it.
        AccountBindPhoneActivity bind = open(AccountBindPhoneActivity.class, new Intent().putExtra("from", "redpacket")).get();
        type(bind, R.id.account_name, phone);
        type(bind, R.id.account_verify_code, sendCode(bind, R.id.account_verify_code, phone));
        type(bind, R.id.account_password, "bindpass1");
        tap(bind, R.id.account_btn_complete);
        // 1009 is the result this bind screen finishes with.
        finished(bind, 1009);
        toast("手机号绑定成功");
        assertTrue(UserUtils.hasPhone());
        String uid = UserUtils.getAuthInfo().user.uid;
        // The server's user record is polled until it shows the new phone.
        assertTrue(Screens.waitFor(() -> phone.equals(server.state().user(uid).phone), 10));
        synchronized (server.state()) {
            State.Account account = server.state().accountByName(phone);
            // The account found by the new phone still holds its WeChat link, so the phone was
            // added to that account rather than to a new one.
            assertEquals("wx-code-nophone", account.oauth.get("wechat"));
            assertEquals("bindpass1", account.password);
        }
    }

    @Test
    public void changesTheBoundPhoneAfterCheckingThePassword() throws Exception {
        signIn(PHONE, PASSWORD);
        String phone = "13600000006";
        ManagerInfoActivity manager = manager().get();
        // The row shows the phone masked, as on the SMS screen.
        assertEquals("138****0001", item(manager, R.id.account_manager_phone));
        tap(manager, R.id.account_manager_phone);
        // The phone row first opens a confirm dialog; its OK button leads to the password check.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        VerifyPasswordActivity verify = next(VerifyPasswordActivity.class);
        type(verify, R.id.edt_password_old, PASSWORD);
        tap(verify, R.id.btn_next);
        toast(verify.getString(R.string.mx_account_verify_password_success));

        ResetPhoneActivity reset = next(ResetPhoneActivity.class);
        type(reset, R.id.edt_phone, phone);
        type(reset, R.id.account_verify_code, sendCode(reset, R.id.account_verify_code, phone));
        tap(reset, R.id.btn_ok);
        // The 1008 result passes back through two screens: the reset screen finishes, then the
        // verify screen finishes with the same code.
        finished(reset, 1008);
        toast("手机号绑定成功");
        returnTo(verify, reset);
        finished(verify, 1008);
        returnTo(manager, verify);
        // The manager reloads its row and shows the new phone, masked.
        assertTrue(Screens.waitFor(() -> "136****0006".equals(item(manager, R.id.account_manager_phone)), 10));
        String uid = UserUtils.getAuthInfo().user.uid;
        assertTrue(Screens.waitFor(() -> phone.equals(server.state().user(uid).phone), 10));
        synchronized (server.state()) {
            assertEquals(10001, server.state().accountByName(phone).accountId);
            // The old phone finds no account, so account 10001's phone was replaced, not copied.
            assertNull(server.state().accountByName(PHONE));
        }
    }

    @Test
    public void bindsAndUnbindsThirdPartyAccounts() throws Exception {
        signIn(PHONE, PASSWORD);
        ActivityController<ManagerInfoActivity> screen = manager();
        ManagerInfoActivity manager = screen.get();
        tap(manager, R.id.account_manager_qq);
        // Binding QQ fails with a toast because no client app is installed.
        toast("绑定失败:QQ is not installed");

        // WeChat's answer to a bind comes back through WXEntryActivity.
        wechatAnswers(screen, BaseResp.ErrCode.ERR_OK, "wx-code-bind");
        toast("绑定成功");
        // The WeChat row shows the bound code once the manager has refreshed.
        assertTrue(Screens.waitFor(() -> "wx-code-bind".equals(item(manager, R.id.account_manager_wechat)), 10));
        assertEquals("wx-code-bind", oauth("wechat"));

        tap(manager, R.id.account_manager_wechat);
        Dialog unbind = ShadowDialog.getLatestDialog();
        // The unbind asks for confirmation; tv_ok confirms it.
        assertEquals("是否解除微信绑定?", text(unbind.findViewById(R.id.tv_title)));
        tap(unbind.findViewById(R.id.tv_ok));
        toast("解绑成功");
        assertTrue(Screens.waitFor(() -> "未绑定".equals(item(manager, R.id.account_manager_wechat)), 10));
        // Once unbound, the account has no WeChat entry left on the server.
        assertNull(oauth("wechat"));
    }

    /** The account screen as Settings opens it, once its rows have loaded. */
    private static ActivityController<ManagerInfoActivity> manager() throws Exception {
        // Opened with an empty intent, as Settings does.
        ActivityController<ManagerInfoActivity> screen = open(ManagerInfoActivity.class, new Intent());
        // An empty QQ row means the rows have not loaded yet, so this waits up to 10 seconds for
        // text to appear.
        assertTrue(Screens.waitFor(() -> !"".equals(item(screen.get(), R.id.account_manager_qq)), 10));
        return screen;
    }

    private static String item(ManagerInfoActivity manager, int row) {
        // Each row is a layout holding an item_message view; the row's value is that view's text.
        return text(manager.findViewById(row).findViewById(R.id.item_message));
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View view) {
        // The cast fails with ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private String password(String phone) {
        // Reads the server's stored password under the state's lock, because server threads change
        // this state.
        synchronized (server.state()) {
            return server.state().accountByName(phone).password;
        }
    }

    private String oauth(String type) {
        synchronized (server.state()) {
            // Always looks in PHONE's account, which is the account signed in for the bind and
            // unbind test.
            return server.state().accountByName(PHONE).oauth.get(type);
        }
    }
}
