/*
 * Drives HomeActivity's update check against a StubServer across three starts (no update, a normal
 * one, a forced one) and then follows the forced update's APK download. Checks are counted as
 * matching requests in the server's request log. The count is cumulative, so each wait names the
 * running total. aDayLater moves the stored time of the last check back one day, so the next start
 * checks again. Dialog texts come from Robolectric's latest dialog. The download service's binder
 * is registered before the download client is set up, and stays in place for the whole test.
 */
package com.nornedex.infomation.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.downloader.DownloadService;
import com.jalmelio.downloader.MXDownloadClient;
import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.home.tabs.MineFragment;
import com.nornedex.infomation.utils.Md5Util;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.io.File;
import java.time.Duration;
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
 * The daily update check HomeActivity makes when it starts, the update dialogs, and the APK download with its
 * progress notification.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A field rather than a local so that checks() can read the server's request log.
     */
    private StubServer server;

    @Test
    public void noUpdateANormalOneAndAForcedOne() throws Exception {
        server = StubServer.start();
        try {
            SettingsPrefs.setFirstRun(app, false);
            // Robolectric's bindService connects to a registered binder but creates no service.
            DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
            // The binder is registered before MXDownloadClient.init, so any later bind to
            // DownloadService connects to this created service.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
            MXDownloadClient.init(app);

            // Nothing newer: the check is made and nothing is shown.
            startHomeAndWaitForChecks(1).pause().stop().destroy();
            // The first check has run and found nothing newer, and no dialog is showing.
            assertEquals(Collections.emptyList(), dialog());

            // A normal update, a day later: not pushed at the start; the Mine row 版本更新 checks again and shows it.
            aDayLater();
            // Version 2.0, not forced: the start only checks, and the dialog appears only from the
            // Mine row.
            server.state().setUpdate(2, "2.0", false);
            ActivityController<HomeActivity> home = startHomeAndWaitForChecks(2);
            assertEquals(Collections.emptyList(), dialog());
            mineRow(home.get(), "版本更新").performClick();
            // Waits for both the third request and a visible dialog, since the dialog follows the
            // answer.
            assertTrue(Screens.waitFor(() -> checks() == 3 && !dialog().isEmpty(), 10));
            assertEquals(Arrays.asList("发现新版本", "2.0", "新版本 2.0：修复了一些问题，体验更流畅。", "立即更新"), dialog());
            // The close control dismisses the dialog, so the list of texts is empty again.
            ShadowDialog.getLatestDialog().findViewById(R.id.close_dialog_layout).performClick();
            assertEquals(Collections.emptyList(), dialog());
            home.pause().stop().destroy();

            // A forced update, a day later: the check keeps it, and the next start shows it.
            aDayLater();
            // Locked so that the server's threads see the update and its size and rate set
            // together.
            synchronized (server.state()) {
                server.state().setUpdate(3, "3.0", true);
                // The size is 1.5 times the rate, so the download is not over at once and progress
                // between 0 and 100 can be seen.
                server.state().update.apkSize = 96 * 1024;
                server.state().update.apkRate = 64 * 1024;
            }
            // The fourth check stores the forced update; this home is closed before anything is
            // asserted about it.
            startHomeAndWaitForChecks(4).pause().stop().destroy();
            home = Robolectric.buildActivity(HomeActivity.class).setup();
            // Still 4, because the last check's time is from this day, so the new start shows the
            // stored update without checking again.
            assertEquals(4, checks());
            assertEquals(Arrays.asList("发现新版本", "3.0", "新版本 3.0：修复了一些问题，体验更流畅。", "立即更新"), dialog());

            // 立即更新: the APK downloads under a progress notification, then its installer opens.
            ShadowDialog.getLatestDialog().findViewById(R.id.new_sure_btn).performClick();
            assertEquals(Collections.emptyList(), dialog());
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue("progress shown", Screens.waitFor(() -> {
                // The download's notification is posted under id 100; a progress strictly between
                // 0 and 100 means the APK is partway through.
                Notification n = shadowOf(notifications).getNotification(100);
                return n != null && n.extras.getInt(Notification.EXTRA_PROGRESS) > 0 && n.extras.getInt(Notification.EXTRA_PROGRESS) < 100;
            }, 10));
            assertEquals("资讯新版本下载中", shadowOf(notifications).getNotification(100).extras.getString(Notification.EXTRA_TITLE));
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
            // returns that same installer intent.
            assertTrue("installer opened", Screens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10));
            File apk = new File(ApiUrls.updateDir, "infomation.apk");
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(apk), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file's MD5 equals the one stored with the update, which shows the whole APK was
            // written.
            assertEquals(AppPreferences.getInstance(app).getUpdateApkParam().getMd5(), Md5Util.md5File(apk));
            assertEquals("下载完成", shadowOf(notifications).getNotification(100).extras.getString(Notification.EXTRA_TEXT));
        } finally {
            server.stop();
        }
    }

    /**
     * Builds home, waits up to 10 seconds for the request count to reach the given total, then
     * lets one second pass. The one-second wait uses a condition that is never true, so it always
     * runs its full time. The controller is returned so that the caller can keep home open or
     * close it.
     */
    private ActivityController<HomeActivity> startHomeAndWaitForChecks(int checks) throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(Screens.waitFor(() -> checks() == checks, 10));
        // Let the answer reach the screen.
        Screens.waitFor(() -> false, 1);
        return home;
    }

    /** The check is made once a day: the last one is moved a day back. */
    private void aDayLater() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The long suffix makes the product long.
        prefs.setUpdateTime(prefs.getUpdateTime() - 24 * 60 * 60 * 1000L);
    }

    private int checks() {
        synchronized (server.state()) {
            // Counts the log entries equal to the update request string. The lock guards the list
            // while the server's threads append to it.
            return Collections.frequency(server.state().requests, "GET http://soft.vendor.example/json.php");
        }
    }

    /** The texts of the dialog on screen, or none. */
    private static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog is still the latest one, so isShowing separates a closed dialog from
        // one on screen.
        return dialog == null || !dialog.isShowing() ? Collections.<String>emptyList() : Screens.texts(dialog.getWindow().getDecorView());
    }

    /** A row of the Mine tab's list, scrolled into view. */
    private static View mineRow(HomeActivity home, String title) {
        // Home's fragments are searched for the Mine tab; the tab must already be attached for its
        // view to exist.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                RecyclerView rows = fragment.getView().findViewById(R.id.mRecyclerView);
                // Scrolls to the last row so that rows near the end of the list are laid out
                // before the title is looked up.
                rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
                // Lets 100 ms of app time pass for the scroll to lay the rows out.
                Screens.pass(Duration.ofMillis(100));
                View row = Screens.find(rows, title);
                // Climbs from the title's view to the list's direct child, the row that takes the
                // click.
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        // Reached only when no attached fragment is a MineFragment.
        throw new AssertionError("no Mine tab");
    }
}
