/*
 * Opens the settings from the Mine tab as a signed-in user whose notifications are off, and walks
 * through its rows. It checks the push setting starts as 每次询问 and sets it to 默认打开 through its
 * dialog. It then checks, one intent at a time, that the permission row opens the system
 * notification page, the privacy row opens the web page at the privacy URL, and the account row
 * opens the account manager. Last it logs out: settings finishes, the Mine list shows 点击登录 and
 * UserUtils reports no login. next() takes each intent from the application's queue of started
 * activities, so the taps must be checked in the order made.
 */
package com.nornedex.infomation.user;

import static com.nornedex.infomation.user.UserJobs.item;
import static com.nornedex.infomation.user.UserJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.account.activities.ManagerInfoActivity;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.user.activities.UserSettingActivity;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.infomation.webview.WebViewActivity;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings opened from the Mine tab. A class of its own: logging out is heard through the auth
 * broadcast that AuthManager registers once per process, which a second test in the same JVM would not get.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the whole Mine list on one screen
public class SettingsTest {

    private StubServer server;
    /**
     * Taken before the test so that the logout check reads the same Mine list the settings were
     * opened from.
     */
    private RecyclerView mine;

    @Before
    public void openTheMineTab() throws Exception {
        server = StubServer.start();
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
        UserJobs.signIn(server, "10001", "小鹿", true);
        // Notifications off, so the settings offer the permission row.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        // openMine returns once the list shows its rows, so item() can search it straight away.
        mine = UserJobs.openMine(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void settingsSetPushAndOpenPermissionPrivacyAndAccount_andLogOut() throws Exception {
        // item scrolls the list until a row shows the text, and fails if none does.
        tap(item(mine, "设置"));
        Activity settings = Screens.follow();
        assertTrue(settings instanceof UserSettingActivity);
        View root = settings.getWindow().getDecorView();
        // The screen's texts are the failure message, so a failed check prints what was shown.
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).containsAll(Arrays.asList("每次询问", "去开启")));

        tap(settings.findViewById(R.id.setting_push_item));
        // The dialog's btn_open choice is what makes the row read 默认打开 afterwards.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_open));
        assertTrue(Screens.texts(root).contains("默认打开"));

        tap(settings.findViewById(R.id.setting_notify_item));
        // Each next() removes one started intent, so this one must be the intent from the notify
        // row's tap.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next().getAction());
        tap(settings.findViewById(R.id.setting_private_item));
        Intent privacy = next();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // The page to show is passed in the "url" extra, and it must equal ApiUrls.privacyUrl.
        assertEquals(ApiUrls.privacyUrl, privacy.getStringExtra("url"));
        tap(settings.findViewById(R.id.mine_setting_account_line));
        assertEquals(ManagerInfoActivity.class.getName(), next().getComponent().getClassName());

        tap(settings.findViewById(R.id.mine_setting_logout));
        // Logging out finishes the settings screen at once, while the Mine list changes later, so
        // that check waits.
        assertTrue(settings.isFinishing());
        assertTrue(Screens.waitFor(() -> Screens.texts(mine).contains("点击登录"), 10));
        assertFalse(UserUtils.isLogin());
    }

    private Intent next() {
        // Robolectric hands back the oldest started intent not yet taken.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
