/*
 * Signs in user 10001 on the stub server, opens the home screen's Mine tab and waits for the
 * server's menu rows before each test. The tests check the head card's name and link, and the
 * unread badge on the messages row and on the tab until the messages are read. They also check the
 * message list's kinds, following back and opening a commented moment, the liked list against the
 * server's state, and that receivers are released when a page is destroyed. Last, they submit
 * feedback and check its contact is kept. The helpers follows and unread read server state under
 * its lock; windows are closed and the server stopped after each test.
 */
package com.nornedex.infomation.home;

import static com.nornedex.infomation.user.UserJobs.item;
import static com.nornedex.infomation.user.UserJobs.shown;
import static com.nornedex.infomation.user.UserJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.moduel.activity.FeedBackActivity;
import com.nornedex.infomation.user.UserJobs;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.activities.UserLikedActivity;
import com.nornedex.infomation.user.activities.UserMsgActivity;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab and the jobs opened from its rows: messages, liked content and feedback (settings: SettingsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the whole Mine list on one screen
public class MineTabTest {

    /**
     * The signed-in uid; messages, follows, likes and feedback are all checked for this user in
     * the server state.
     */
    private static final String ME = "10001";

    private StubServer server;
    /**
     * Lets a test pause and resume the home screen, after which the badge is checked again.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * The Mine tab's list, found once in openTheMineTab and read by the tests.
     */
    private RecyclerView mine;

    @Before
    public void openTheMineTab() throws Exception {
        server = StubServer.start();
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
        // 小鹿 is the name the head card shows first.
        UserJobs.signIn(server, ME, "小鹿", true);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        mine = UserJobs.openMine(home);
        // The server's menu (task and income rows) is in.
        assertTrue(Screens.waitFor(() -> Screens.texts(mine).contains("任务中心"), 10));
    }

    @After
    public void stop() {
        Screens.closeWindows();
        server.stop();
    }

    @Test
    public void mineShowsMyHeadCardAndRows_andTheUnreadBadgeUntilIReadMyMessages() throws Exception {
        List<String> shown = Screens.texts(mine);
        // The first text in the list is the head card's name.
        assertEquals("小鹿", shown.get(0));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("任务中心", "我的收入", "我的消息", "我关注的主题站",
                "我赞过的", "我要反馈", "版本更新", "设置")));
        // The badge: the server's unread count, on the row and as the tab's dot.
        assertEquals(unread(), Integer.parseInt(((TextView) shown(item(mine, "我的消息"), R.id.tips)).getText().toString()));
        // The third tab's custom view carries the dot, shown while messages are unread.
        assertEquals(View.VISIBLE, UserJobs.homeTabs(home).getTabAt(2).getCustomView().findViewById(R.id.tips).getVisibility());

        tap(item(mine, "我的消息"));
        Activity messages = Screens.follow();
        assertTrue(messages instanceof UserMsgActivity);
        // Opening the messages screen makes the server mark them read; the test waits until none
        // are left unread.
        assertTrue(Screens.waitFor(() -> unread() == 0, 10));
        // The badge is checked only after a pause and resume of the home screen.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, UserJobs.homeTabs(home).getTabAt(2).getCustomView().findViewById(R.id.tips).getVisibility());
        // Both the row's badge and the tab's dot are gone, the dot set INVISIBLE.
        assertNull(shown(item(mine, "我的消息"), R.id.tips));

        tap(shown(mine, R.id.iv_head_bg));
        // getNextStartedActivity reads the intent without starting the screen, which is enough to
        // check the target class and the uid extra.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ME, page.getStringExtra("uid"));
    }

    @Test
    public void myMessagesShowEachKind_andIFollowBackAndOpenTheCommentedMoment() throws Exception {
        tap(item(mine, "我的消息"));
        Activity messages = Screens.follow();
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.user_msg_container);
        // Waits until the server's ten messages are listed; item then looks up one row for each
        // kind.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 10, 10));
        for (String kind : Arrays.asList("评论了你的动态", "回复了你的评论", "赞了你的动态", "赞了你的评论", "参与了你的投票")) {
            item(list, kind);
        }

        View follow = item(list, "关注了你");
        assertEquals("阿杰", ((TextView) follow.findViewById(R.id.msg_user_name)).getText().toString());
        tap(follow.findViewById(R.id.msg_focus));
        // follows polls the server state until 10003 is in the signed-in user's follows.
        assertTrue(Screens.waitFor(() -> follows("10003"), 10));

        tap(item(list, "评论了你的动态"));
        // The moment screen is asked for only after a delay, so the test waits until an intent is
        // queued before following it.
        assertTrue(Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10));
        Activity moment = Screens.follow();
        assertTrue(moment instanceof PushCommentActivity);
        assertTrue(Screens.waitFor(() -> Screens.texts(moment.getWindow().getDecorView()).containsAll(Arrays.asList(
                "终于完成了这个月的跑步目标，一共跑了一百公里，给自己点个赞！", "厉害！坚持就是胜利")), 10));
    }

    @Test
    public void contentILikedIsWhatTheServerHoldsILiked() throws Exception {
        tap(item(mine, "我赞过的"));
        Activity liked = Screens.follow();
        assertTrue(liked instanceof UserLikedActivity);
        // 5001, 5003, 5007, 5008 (newest first); not 5002, which others liked.
        assertTrue(Screens.waitFor(() -> Screens.texts(liked.getWindow().getDecorView()).containsAll(Arrays.asList(
                "今天在机场偶遇了喜欢的歌手，本人比电视上还要瘦，还和粉丝一一合影，太暖了！", "新入手的机械键盘，灯效可以自己编辑，敲起来声音很清脆。",
                "楼下的花开了，春天真的来了。", "咸豆花还是甜豆花？")), 10));
        // A moment liked only by other users stays out of the list.
        assertFalse(Screens.texts(liked.getWindow().getDecorView()).contains("这个夏天最值得期待的五部电影"));

        // Left, the page lets go of what it registered.
        int registered = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        // A fresh liked page is built and destroyed; the receiver count must drop back to the
        // number taken before it was built.
        Robolectric.buildActivity(UserLikedActivity.class).setup().destroy();
        assertEquals(registered, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void feedbackReachesTheServer_andItsContactIsKeptForNextTime() throws Exception {
        tap(item(mine, "我要反馈"));
        Activity feedback = Screens.follow();
        assertTrue(feedback instanceof FeedBackActivity);
        tap(feedback.findViewById(R.id.feedback_submit));
        // With no content entered, the submit shows a toast and sends nothing.
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望能加一个夜间模式");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("13800000001");
        tap(feedback.findViewById(R.id.feedback_submit));
        // The screen finishes once the submit is taken.
        assertTrue(Screens.waitFor(feedback::isFinishing, 10));
        synchronized (server.state()) {
            // The first recorded post, checked field by field: uid, content, contact and the from
            // value.
            State.FeedbackPost post = server.state().feedbackPosts.get(0);
            assertEquals(Arrays.asList(ME, "希望能加一个夜间模式", "13800000001", "my"),
                    Arrays.asList(post.uid, post.content, post.contact, post.from));
        }
        tap(item(mine, "我要反馈"));
        Activity again = Screens.follow();
        // The contact is filled in when feedback opens again.
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.feedback_contact)).getText().toString());
    }

    /**
     * Reads under the state's lock, as waitFor calls it repeatedly while the server may be
     * writing.
     */
    private boolean follows(String uid) {
        synchronized (server.state()) {
            return server.state().user(ME).follows.contains(uid);
        }
    }

    private int unread() {
        int n = 0;
        synchronized (server.state()) {
            for (State.Message m : server.state().messages) {
                // Counts messages to ME that are not read; three such messages with one of them
                // read give 2.
                n += ME.equals(m.toUid) && !m.read ? 1 : 0;
            }
        }
        return n;
    }
}
