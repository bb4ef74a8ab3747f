package com.nornedex.infomation.infolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.infolist.activity.ShareActivity;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * From a moment's comments, its share sheet offers 举报 for someone else's moment (with the server's
 * reasons) and 删除 for one's own; the server keeps the report and removes the moment, and so does the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportDeleteTest {

    private final StubServer server = StubServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void reportSomeoneElsesMomentAndDeleteMyOwn() throws Exception {
        Feeds.signInFollowing(server, "10001");
        Activity home = Feeds.launchHome();
        RecyclerView focus = home.findViewById(R.id.main_list_focus);

        // 糖糖's moment: report it as advertising.
        Activity share = openShareSheet(focus, "5007");
        Feeds.tap(Screens.find(share.getWindow().getDecorView(), "举报"));
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "广告骚扰") != null, 10));
        Dialog reasons = ShadowDialog.getLatestDialog();
        Feeds.tap(Screens.find(reasons.getWindow().getDecorView(), "广告骚扰"));
        assertTrue(Screens.waitFor(share::isFinishing, 10));
        synchronized (server.state()) {
            State.Report report = server.state().reports.get(0);
            assertEquals("moment 5007 2 10001", report.kind + " " + report.id + " " + report.reason + " " + report.uid);
        }
        assertFalse(reasons.isShowing());

        // 小鹿's own moment: delete it.
        share = openShareSheet(focus, "5006");
        Feeds.tap(Screens.find(share.getWindow().getDecorView(), "删除"));
        assertTrue(Screens.waitFor(share::isFinishing, 10));
        synchronized (server.state()) {
            assertTrue(server.state().moment("5006").removed);
        }
        // Pulled to refresh, the Focus list has it no more.
        Feeds.item(focus, 0);
        Feeds.drag(focus, 600);
        assertTrue(Feeds.within(focus, 10, () -> !Feeds.momentIds(focus).contains("5006")));
    }

    /** Taps the moment's card, then the comment screen's more button: the share sheet it opens. */
    private Activity openShareSheet(RecyclerView list, String momentId) throws Exception {
        Feeds.tap(Screens.find(Feeds.card(list, momentId), server.state().moment(momentId).desc));
        Activity comments = Screens.follow();
        assertEquals(PushCommentActivity.class, comments.getClass());
        Feeds.tap(comments.findViewById(R.id.iv_more));
        Activity share = Screens.follow();
        assertEquals(ShareActivity.class, share.getClass());
        return share;
    }
}
