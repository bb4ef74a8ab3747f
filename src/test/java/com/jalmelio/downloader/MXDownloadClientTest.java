/*
 * Drives MXDownloadClient end to end against StubServer. The first test starts an update download,
 * pauses it partway and resumes it. It then checks the saved APK against the offered MD5, the byte
 * ranges the server was asked for, the DAO state and the install intent. It also checks that
 * resuming a task that is still running is refused. The second test checks that an HTTP 404 ends
 * in onFail, with no file written and no installer started. setUp registers the service's binder
 * before init, so the client's bind can connect.
 */
package com.jalmelio.downloader;

import static com.nornedex.infomation.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.utils.Md5Util;
import com.nornedex.stubserver.StubServer;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloader SDK's job: a file downloaded through MXDownloadClient, paused and resumed on the way. */
@RunWith(RobolectricTestRunner.class)
public class MXDownloadClientTest {

    /**
     * Started fresh for each test in setUp and stopped in tearDown.
     */
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = StubServer.start();
        // The server's threads share this state object, so every read or write of it here holds
        // its lock.
        synchronized (server.state()) {
            server.state().setUpdate(99, "9.9", false);
            // 96 * 1024 = 98304 bytes. The pause check below expects fewer than this on disk, so
            // the file must not arrive all at once.
            server.state().update.apkSize = 96 * 1024;
            server.state().update.apkRate = 64 * 1024;
        }
        // Robolectric's bindService connects to a registered binder but creates no service.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Without this binder registration, bindService under Robolectric would have nothing to
        // connect to.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
        // Must run after the binder is registered, so the client's binding reaches the service
        // created above.
        MXDownloadClient.init(app);
    }

    @After
    public void tearDown() {
        // Stops the server even when a test failed, so the next test can start its own.
        server.stop();
    }

    @Test
    public void pausedAndResumedDownloadEndsWithTheServedApkOnDiskAndFinished() throws Exception {
        // Reads the whole response as one token (the "\\A" delimiter matches only at input start)
        // and keeps its "data" object. Its url is downloaded below, and its md5 is compared with
        // the file at the end.
        JSONObject offer = new JSONObject(new Scanner(new URL("http://soft.vendor.example/json.php?do=Update&version_code=1")
                .openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        // The entity as UpdateManager builds it.
        FileEntity entity = new FileEntity();
        // id, packageName and name all share one value, which also names the files checked below:
        // "infomation.tmp" while downloading, "infomation.apk" when done.
        entity.id = entity.packageName = entity.name = "infomation";
        entity.url = offer.getString("url");
        entity.downType = DownType.AD;
        entity.targetFolder = ApiUrls.updateDir;
        // Together with the "apk" extension, this is what makes a finished download start the
        // install activity checked below.
        entity.autoOpen = true;
        entity.extension = "apk";
        entity.needToast = true;
        entity.notification_id = 100L;
        entity.coverDownload = true;
        entity.notificationType = NotificationType.PROGRESS;
        MXDownloadClient client = MXDownloadClient.getInstance();
        // With a null callback, the test observes progress only through the file, the DAO, the
        // queues and started activities.
        client.download(entity, null);

        File tmp = new File(ApiUrls.updateDir, "infomation.tmp");
        FileEntityDao dao = new FileEntityDao(app);
        // waitFor keeps running the main looper until the first bytes land in the temp file,
        // giving up after 10 seconds.
        assertTrue("download started", waitFor(() -> tmp.length() > 0, 10));
        assertEquals("success", client.pauseDownload("infomation"));
        // The pause is asynchronous; it counts as done once the task sits in the paused queue.
        assertTrue("paused", waitFor(() -> DownloadService.mPausedQuques.size() == 1, 10));
        long kept = tmp.length();
        // Proves the pause landed mid-file: some bytes kept, but fewer than the 98304 served.
        assertTrue(kept > 0 && kept < 96 * 1024);
        assertEquals(FileState.STATE_PAUSE, dao.queryById("infomation").fileState);
        // The DAO's downloadSize must match the bytes on disk, because the resume asks the server
        // to continue from that offset.
        assertEquals(kept, dao.queryById("infomation").downloadSize);

        assertEquals("success", client.resumeDownload("infomation", null));
        // peek leaves the intent in place, so getNextStartedActivity below can still take it.
        assertTrue("finished and opened", waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10));
        File apk = new File(ApiUrls.updateDir, "infomation.apk");
        // A matching MD5 shows the resumed bytes were appended at the right offset.
        assertEquals(offer.getString("md5"), Md5Util.md5File(apk));
        assertEquals(FileState.STATE_SUCCESS, dao.queryById("infomation").fileState);
        synchronized (server.state()) {
            // Exactly two requests, for example "bytes=0-" then "bytes=65536-" if 65536 bytes were
            // kept. A restart from zero would add "bytes=0-" again.
            assertEquals(Arrays.asList("bytes=0-", "bytes=" + kept + "-"), server.state().apkRanges);
        }
        // Takes the intent off the queue, unlike the peek above.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Resuming a download that is still running fails, and says so to the caller's callback.
        assertTrue(waitFor(DownloadService.mDownloadingQuques::isEmpty, 10));
        // Starts the same entity again once the first task has left the downloading queue, so
        // there is a running task to resume.
        client.download(entity, null);
        assertTrue("downloading again", waitFor(() -> tmp.length() > 0, 10));
        // A one-element array, so the anonymous callback can write a result the test can read.
        String[] outcome = new String[1];
        // The refusal comes back twice: as the return value, and through the callback's onFail.
        assertEquals("任务正在下载中", client.resumeDownload("infomation", recorder(outcome)));
        assertEquals("onFail 任务正在下载中", outcome[0]);
    }

    /**
     * Unlike the first test, this entity's url is not taken from the server's offer.
     */
    @Test
    public void downloadOfAnApkTheServerNoLongerHasFailsWithNoApkAndNoInstaller() throws Exception {
        // An offer for an APK the server no longer has (404) fails: its error page is not saved and installed as the APK.
        FileEntity entity = new FileEntity();
        entity.id = entity.packageName = entity.name = "stale";
        entity.url = "http://soft.vendor.example/apk/infomation-98.apk";
        entity.downType = DownType.AD;
        entity.targetFolder = ApiUrls.updateDir;
        entity.autoOpen = true;
        entity.extension = "apk";
        String[] outcome = new String[1];
        // This time a recorder callback is passed, so the failure arrives as an onFail message.
        MXDownloadClient.getInstance().download(entity, recorder(outcome));
        assertTrue("download ended", waitFor(() -> outcome[0] != null, 10));
        // The message is the exception's toString: its class name, then "HTTP 404".
        assertEquals("onFail java.io.IOException: HTTP 404", outcome[0]);
        // The service drops the failed task after the callback; the queue is this class's for its next test.
        assertTrue("task cleared", waitFor(DownloadService.mDownloadingQuques::isEmpty, 10));
        // No file named after the entity may be left as if it were the APK.
        assertFalse(new File(ApiUrls.updateDir, "stale.apk").exists());
        // autoOpen is set, so this checks that a failed download starts no install activity.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** A callback that keeps how the download ended: "onSuccess" or "onFail " and the message. */
    private static Callback.Stub recorder(String[] outcome) {
        // Only onSuccess and onFail write the slot, so a null slot means the download has not
        // ended yet. If both were called, the later call would win.
        return new Callback.Stub() {
            @Override public void onPending() {}
            @Override public void onStart() {}
            @Override public void onProgress(long downSize, long totalSize) {}
            @Override public void onPause() {}
            @Override public void onStop() {}
            @Override public void onSuccess() { outcome[0] = "onSuccess"; }
            @Override public void onFail(String message) { outcome[0] = "onFail " + message; }
            @Override public void onData(FileEntity fileEntity) {}
        };
    }
}
