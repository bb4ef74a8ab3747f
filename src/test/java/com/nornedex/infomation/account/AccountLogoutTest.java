package com.nornedex.infomation.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalmelio.account.MxAccountClient;
import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.user.activities.UserSettingActivity;
import com.nornedex.infomation.user.service.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging out in Settings. A class of its own: the app's sign-in state listens on the first Application of
 * the JVM, and Robolectric makes a new one for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutTest extends AccountScreens {

    @Test
    public void settingsLogsOut() throws Exception {
        signIn(PHONE, PASSWORD);
        UserSettingActivity settings = open(UserSettingActivity.class, new Intent()).get();
        tap(settings, R.id.mine_setting_logout);
        assertTrue(settings.isFinishing());
        assertTrue(Screens.waitFor(() -> !UserUtils.isLogin(), 10));
        assertEquals("", UserUtils.getToken());
        assertFalse(new MxAccountClient(settings).isLogin());
    }
}
