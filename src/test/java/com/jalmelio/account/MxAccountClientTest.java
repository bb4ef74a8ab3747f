/*
 * One test walks a whole account cycle: ask for a register verify code, read that code from the
 * stub's state, register, log out, fail a login with a wrong password, log in with the right one,
 * and log out again. After each step it checks both the client's login state and token and the
 * account the stub holds. Answer turns each asynchronous listener call into a blocking assertion
 * through Screens.waitFor.
 */
package com.jalmelio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.entity.type.OperateType;
import com.jalmelio.account.entity.type.ScenesType;
import com.jalmelio.account.listener.AccountListener;
import com.nornedex.infomation.Screens;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account SDK's facade against the server stand-in: register, log in and log out, as the account screens call it. */
@RunWith(RobolectricTestRunner.class)
public class MxAccountClientTest {

    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "secret123";

    private StubServer server;
    private MxAccountClient client;

    @Before
    public void setUp() {
        server = StubServer.start();
        client = new MxAccountClient(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registersLogsInWithItsPasswordOnlyAndLogsOut() throws Exception {
        Answer sent = new Answer();
        client.sendVerifyCode(PHONE, true, ScenesType.TYPE_REGISTER, sent);
        assertEquals(Boolean.TRUE, sent.ok());

        MxAccount form = new MxAccount();
        form.phone = PHONE;
        form.password = PASSWORD;
        // The code the client asked for is read back from the stub's recorded state, so
        // registration uses the code it actually issued.
        form.verifyCode = server.state().verifyCode(PHONE);
        Answer registered = new Answer();
        client.register(form, registered);
        MxAccount account = (MxAccount) registered.ok();
        assertTrue(client.isLogin());
        assertEquals(account.token, client.getToken());
        // Holds the state's monitor across the lookups so all of them are read together.
        synchronized (server.state()) {
            State.Account held = server.state().accountByName(PHONE);
            assertNotNull(held);
            assertEquals(PASSWORD, held.password);
            assertEquals(held.accountId, account.account_id);
            // The new token must resolve on the stub to the same account that was stored under the
            // phone number.
            assertEquals(held, server.state().accountByToken(account.token));
        }

        logOut();

        Answer wrong = new Answer();
        client.login(login(PASSWORD + "x"), OperateType.LOGIN_JALMELIO_ACCOUNT, wrong);
        // The exact failure text the stub returns for a wrong password; a failed login must also
        // leave the client logged out.
        assertEquals("密码错误", wrong.failed());
        assertFalse(client.isLogin());

        Answer right = new Answer();
        client.login(login(PASSWORD), OperateType.LOGIN_JALMELIO_ACCOUNT, right);
        MxAccount signedIn = (MxAccount) right.ok();
        // A later login returns the account created at registration, and the client keeps that
        // login's token.
        assertEquals(account.account_id, signedIn.account_id);
        assertEquals(signedIn.token, client.getToken());
        synchronized (server.state()) {
            assertEquals(server.state().accountByName(PHONE), server.state().accountByToken(signedIn.token));
        }

        logOut();
    }

    /**
     * Log out must succeed and clear both the login flag and the stored token.
     */
    private void logOut() throws Exception {
        Answer out = new Answer();
        client.logout(out);
        assertEquals(Boolean.TRUE, out.ok());
        assertFalse(client.isLogin());
        assertNull(client.getToken());
    }

    private static MxAccount login(String password) {
        MxAccount account = new MxAccount();
        account.phone = PHONE;
        account.password = password;
        return account;
    }

    /** What a call tells its listener. */
    private static class Answer implements AccountListener<Object> {
        Object success;
        String fail;
        boolean done;

        @Override
        public void onSuccess(Object result) {
            success = result;
            done = true;
        }

        @Override
        public void onFail(String error) {
            fail = error;
            done = true;
        }

        /** The success result, once the listener has heard. */
        Object ok() throws Exception {
            // Fails if the listener has not answered within the wait limit, or if a failure
            // message arrived.
            assertTrue("no answer", Screens.waitFor(() -> done, 10));
            assertNull("failed: " + fail, fail);
            return success;
        }

        /** The failure message, once the listener has heard. */
        String failed() throws Exception {
            assertTrue("no answer", Screens.waitFor(() -> done, 10));
            // Fails if a success result arrived instead of a failure.
            assertNull("succeeded", success);
            return fail;
        }
    }
}
