package com.nornedex.infomation.user.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's own push setting (ask, on, off) and the system's notification permission: the prompt on the
 * second start of a day, and the Settings rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushSettingAndNotificationPermission() throws Exception {
        StubServer server = StubServer.start();
        try {
            SettingsPrefs.setFirstRun(app, false);
            Screens.signIn("10003", "\"hasPhone\":true");
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            shadowOf(notifications).setNotificationsEnabled(false);

            // Notifications are off: the second start of the day asks to turn them on, and the answer opens the system's page.
            Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
            assertEquals(Collections.emptyList(), dialog());
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertEquals(Arrays.asList("打开推送通知", "关注的主题站有新内容时第一时间通知你，不错过精彩动态", "去开启"), dialog());
            ShadowDialog.getLatestDialog().findViewById(R.id.push_dialog_btn).performClick();
            assertEquals(Collections.emptyList(), dialog());
            assertOpensNotificationSettings();

            // Settings: the push setting asks each time; set to on, a followed station's pushes go on without asking.
            ActivityController<UserSettingActivity> settings = Robolectric.buildActivity(UserSettingActivity.class).setup();
            Activity screen = settings.get();
            assertTrue(Screens.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("每次询问", "去开启")));
            screen.findViewById(R.id.setting_push_item).performClick();
            assertEquals(Arrays.asList("关注主题时推送消息", "每次询问", "默认打开", "默认关闭"), dialog());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_open).performClick();
            assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("默认打开"));
            SingleTopicActivity topic = Robolectric.buildActivity(SingleTopicActivity.class, new Intent().putExtra("topicId", "102")).setup().get();
            assertTrue(Screens.waitFor(() -> Screens.texts(topic.getWindow().getDecorView()).contains("新片上映、影评和幕后花絮"), 10));
            topic.findViewById(R.id.btn_focus).performClick();
            assertTrue(Screens.waitFor(() -> topic.findViewById(R.id.btn_topic_push).isSelected(), 10));
            assertEquals(Collections.emptyList(), dialog());
            synchronized (server.state()) {
                assertEquals(Collections.singleton("102"), server.state().user("10003").pushTopics);
            }

            // The permission row opens the system's page; back with notifications on, it says so and is done.
            screen.findViewById(R.id.setting_notify_item).performClick();
            assertOpensNotificationSettings();
            shadowOf(notifications).setNotificationsEnabled(true);
            settings.pause().resume();
            assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("已开启"));
            assertFalse(screen.findViewById(R.id.setting_notify_item).isEnabled());

            // The prompt and the answers to it are counted, with where they came from.
            assertTrue(Screens.waitFor(() -> server.state().statEvents("PushPerm_Open_PPC_YZY").size() == 2, 30));
            synchronized (server.state()) {
                assertEquals(Collections.singletonMap("from", "2ndEnter"), server.state().statEvents("PushPerm_Ask_PPC_YZY").get(0).map);
                assertEquals(Arrays.asList(Collections.singletonMap("from", "2ndEnter"), Collections.singletonMap("from", "Setting")),
                        Arrays.asList(server.state().statEvents("PushPerm_Open_PPC_YZY").get(0).map, server.state().statEvents("PushPerm_Open_PPC_YZY").get(1).map));
            }
        } finally {
            server.stop();
        }
    }

    private void assertOpensNotificationSettings() {
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        assertEquals(app.getPackageName(), opened.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /** The texts of the dialog on screen, or none. */
    private static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? Collections.<String>emptyList() : Screens.texts(dialog.getWindow().getDecorView());
    }
}
