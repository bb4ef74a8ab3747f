/*
 * Exercises a moment's comment list and a comment's thread against a fresh stub server, signed in
 * as user 10003: hot then newest comments with paging, sending text and picture comments, replying
 * in a thread, liking, copying and reporting. openComments starts the comment screen the way the
 * app does and waits until comments have arrived. itemShowing finds a card by its text and
 * scrollThrough collects every item's texts, both by scrolling the RecyclerView half a screen at a
 * time. After each action, the server's comments, uploads and reports are read under the state
 * object's lock. stop closes leftover windows before the server is stopped.
 */
package com.nornedex.infomation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.views.CardLayout;
import com.nornedex.infomation.activity.views.StatusFrameLayout;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A moment's comments (PushCommentActivity) and a comment's thread (PushSubCommentActivity). */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    /**
     * The signed-in user's uid, later looked for among a comment's likers.
     */
    private static final String UID = "10003";

    private StubServer server;

    @Before
    public void signIn() {
        server = StubServer.start();
        // Signed in as a seeded user (阿杰), the way the login screen leaves it.
        Screens.signIn(UID, "\"nickname\":\"阿杰\"");
    }

    @After
    public void stop() {
        Screens.closeWindows();
        server.stop();
    }

    @Test
    public void hotCommentsComeFirstThenAllOfThemPageByPage() throws Exception {
        synchronized (server.state()) {
            // Ten older comments on moment 5001, each an hour older than the last: i=1 is 2 hours
            // old and i=10 is 11 hours old, so newest first they run 1 to 10.
            for (int i = 1; i <= 10; i++) {
                State.Comment c = new State.Comment();
                c.id = "80" + i;
                c.momentId = "5001";
                c.uid = "10004";
                c.text = "早先的评论" + i;
                c.ctime = System.currentTimeMillis() - (i + 1) * 3600000L;
                server.state().comments.add(c);
            }
        }
        Activity screen = openComments("5001");
        // The room kept for the system bars stays as it is when a view comes over the comments.
        StatusFrameLayout frame = screen.findViewById(R.id.mStatusFrameLayout);
        // A 60 px top inset, then a view added over the comments; the content's top padding must
        // still be 60 after the addition.
        frame.setInsets(new Rect(0, 60, 0, 0));
        frame.addView(new View(screen));
        assertEquals(60, screen.findViewById(R.id.fullscreen_content).getPaddingTop());
        RecyclerView comments = list(screen);
        // The first page has arrived once its hot section shows; the head card alone shows before it.
        assertTrue(Screens.waitFor(() -> Screens.texts(comments).contains("热门评论"), 10));
        // scrollThrough keeps going past the first page, because at the bottom it waits for the
        // item count to grow when the next page loads.
        List<String> shown = scrollThrough(comments);
        // The liked comment with its replies under 热门评论, then all 12 newest first; the last 2 are page 2.
        assertInOrder(shown, "热门评论", "好羡慕！我也想偶遇！", "老王: 下次带你一起去接机", "最新评论",
                "好羡慕！我也想偶遇！", "真的很暖，路人转粉了。", "早先的评论1", "早先的评论8", "早先的评论9");
        // The oldest added comment being the very last text shows that the second page was loaded
        // and nothing followed it.
        assertEquals("早先的评论10", shown.get(shown.size() - 1));
    }

    @Test
    public void aCommentIsSentWithOrWithoutAPictureButNotEmpty() throws Exception {
        Activity screen = openComments("5011");
        // An empty comment only raises this toast.
        send(screen, "");
        assertEquals("请输入评论!", ShadowToast.getTextOfLatestToast());

        send(screen, "路过，支持一下！");
        assertTrue(Screens.waitFor(() -> itemShowing(list(screen), "路过，支持一下！") != null, 10));

        // The picker is answered before send, so the picture goes with the next comment.
        pickPicture(screen);
        send(screen, "附上一张现场图");
        assertTrue(Screens.waitFor(() -> itemShowing(list(screen), "附上一张现场图") != null, 10));
        ImageView picture = itemShowing(list(screen), "附上一张现场图").findViewById(R.id.iv_comment_pic);
        // Polled because the card's picture shows some time after the card itself.
        assertTrue(Screens.waitFor(() -> picture.getDrawable() != null, 10));

        synchronized (server.state()) {
            // describe gives "momentId type img", plus the parent id when there is one, so this is
            // moment 5011, type 0, with no picture and no parent.
            assertEquals("5011 0 null", describe(comment("路过，支持一下！")));
            assertEquals(2, server.state().comments.stream().filter(c -> c.momentId.equals("5011")).count());
            // compressed (the 1600x1000 PNG became a 1280x800 JPEG), uploaded, then sent with the comment
            State.Upload upload = server.state().uploads.values().stream()
                    .filter(u -> u.url.equals(comment("附上一张现场图").img)).findFirst().get();
            assertEquals("image/jpeg 1280x800", upload.mime + " " + upload.width + "x" + upload.height);
        }

        // A text-only comment after one with a picture is sent without that picture.
        send(screen, "再补充一句");
        assertTrue(Screens.waitFor(() -> itemShowing(list(screen), "再补充一句") != null, 10));
        synchronized (server.state()) {
            assertEquals("5011 0 null", describe(comment("再补充一句")));
        }
    }

    @Test
    public void aThreadShowsItsRepliesAndTakesAReplyToTheCommentOrToAReply() throws Exception {
        // A tap on the hot comment's card opens its thread, which Screens.follow returns.
        itemShowing(list(openComments("5001")), "好羡慕！我也想偶遇！").performClick();
        Activity thread = Screens.follow();
        // A reply to a reply shows as "回复 name:text"; the thread is loaded once one such line is
        // visible.
        assertTrue(Screens.waitFor(() -> itemShowing(list(thread), "回复 老王:算我一个") != null, 10));

        send(thread, "我也要去");
        assertTrue(Screens.waitFor(() -> itemShowing(list(thread), "我也要去") != null, 10));
        // Tapping a reply makes it the target of the next send, shown by the input's hint.
        Screens.tap(itemShowing(list(thread), "下次带你一起去接机"), "下次带你一起去接机");
        assertEquals("回复 @老王", ((EditText) thread.findViewById(R.id.edt_comment_input)).getHint().toString());
        send(thread, "带上我");
        assertTrue(Screens.waitFor(() -> itemShowing(list(thread), "回复 老王:带上我") != null, 10));

        synchronized (server.state()) {
            // type 1 answers the thread's comment (by 小鹿), type 2 the reply tapped (by 老王)
            assertEquals("5001 1 null 7001 10001", describe(comment("我也要去")) + " " + comment("我也要去").targetUid);
            assertEquals("5001 2 null 7001 10002", describe(comment("带上我")) + " " + comment("带上我").targetUid);
        }
    }

    @Test
    public void aCommentIsLikedOnce() throws Exception {
        View card = itemShowing(list(openComments("5003")), "求链接！");
        // The like count shows 1 straight after the tap, before the server has answered; the
        // second tap is refused with a toast.
        card.findViewById(R.id.linearLayout).performClick();
        assertEquals("1", ((TextView) card.findViewById(R.id.tv_like_count)).getText().toString());
        card.findViewById(R.id.linearLayout).performClick();
        assertEquals("已经点赞过了!", ShadowToast.getTextOfLatestToast());
        // The like reaches the server later, so its liker list is polled under the lock.
        assertTrue(Screens.waitFor(() -> {
            synchronized (server.state()) {
                return server.state().comment("7007").likedBy.contains(UID);
            }
        }, 10));
    }

    @Test
    public void aCommentIsReported() throws Exception {
        // A long press on a card opens a dialog of actions, found through the latest dialog's
        // decor view.
        itemShowing(list(openComments("5003")), "求链接！").performLongClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        assertTrue(Screens.waitFor(() -> "举报成功!".equals(ShadowToast.getTextOfLatestToast()), 10));
        synchronized (server.state()) {
            // The first and only report so far is of comment 7007.
            assertEquals("comment 7007", server.state().reports.get(0).kind + " " + server.state().reports.get(0).id);
        }

        // A reply under a comment is long-pressed too, and its text copied.
        ListView replies = itemShowing(list(openComments("5001")), "老王: 下次带你一起去接机").findViewById(R.id.ll_sub_comment);
        // Child 0 is the reply at the top of the comment's reply list.
        View reply = replies.getChildAt(0);
        // The touch is held on the ListView itself instead of calling performLongClick on the row,
        // so the list handles the long press.
        longPress(replies, reply);
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制");
        assertEquals("下次带你一起去接机", ((ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // A reported reply is the reply itself, under a comment and in its thread alike.
        longPress(replies, reply);
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        itemShowing(list(openComments("5001")), "好羡慕！我也想偶遇！").performClick();
        Activity thread = Screens.follow();
        assertTrue(Screens.waitFor(() -> itemShowing(list(thread), "回复 老王:算我一个") != null, 10));
        itemShowing(list(thread), "回复 老王:算我一个").performLongClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        // Three reports are expected: comment 7007, the reply under its comment and the reply in
        // the thread.
        assertTrue(Screens.waitFor(() -> {
            synchronized (server.state()) {
                return server.state().reports.size() == 3;
            }
        }, 10));
        synchronized (server.state()) {
            // Sorted, since the reports may arrive in any order; 7002 and 7003 are the replies'
            // own ids, not their parent 7001.
            assertEquals("[7002, 7003, 7007]", server.state().reports.stream().map(r -> r.id).sorted().collect(Collectors.toList()).toString());
        }
    }

    /** Holds a finger on row of list for twice the long-press time. */
    private static void longPress(ListView list, View row) {
        long now = SystemClock.uptimeMillis();
        // The down point is the row's own centre, which falls inside the row only because the row
        // is the list's first child at its top; no up event follows.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        // Running the main looper for twice the long-press timeout lets the pending long-press
        // check fire.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
    }

    /** Opens a moment's comments as a message card does: the moment is fetched, then the screen starts. */
    private static Activity openComments(String momentId) throws Exception {
        // A plain throwaway activity is the context from which the comment screen is opened.
        UserUtils.openPushComment(Robolectric.buildActivity(Activity.class).setup().get(), momentId);
        // A one-element array lets the lambda keep the screen it followed.
        Activity[] screen = new Activity[1];
        // Polled because the moment is fetched first, and the screen starts only after that.
        assertTrue(Screens.waitFor(() -> (screen[0] = Screens.follow()) != null, 10));
        // More than one item means the comments are in; the head card alone is one item.
        assertTrue(Screens.waitFor(() -> list(screen[0]).getAdapter().getItemCount() > 1, 10));
        return screen[0];
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.rv_mian);
    }

    /** Types into the input bar and taps send. */
    private static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.edt_comment_input)).setText(text);
        // iv_seed_message is the send button.
        screen.findViewById(R.id.iv_seed_message).performClick();
    }

    /** Taps the picture button and answers the photo picker with a photo of 1600x1000 px (over 100 KB). */
    private static void pickPicture(Activity screen) throws Exception {
        // A fixed seed gives the same picture on every run.
        BufferedImage image = new BufferedImage(1600, 1000, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        // Random pixels fill the top 200 of the 1000 rows (1600 * 200 = 320000 pixels), enough
        // noise to keep the PNG over 100 KB.
        for (int i = 0; i < 1600 * 200; i++) {
            image.setRGB(i % 1600, i / 1600, random.nextInt());
        }
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.png");
        photo.getParentFile().mkdirs();
        ImageIO.write(image, "png", photo);
        screen.findViewById(R.id.iv_pic).performClick();
        // The picker intent is taken from the screen's started-for-result queue and answered with
        // the chosen file path in outputList.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(photo.getPath()));
        shadowOf(screen).receiveResult(picker, 1001, new Intent().putStringArrayListExtra("outputList", picked));
    }

    private State.Comment comment(String text) {
        // The first server comment with exactly this text; a missing one fails with the text as
        // the message.
        State.Comment found = server.state().comments.stream().filter(c -> c.text.equals(text)).findFirst().orElse(null);
        assertNotNull(text, found);
        return found;
    }

    private static String describe(State.Comment c) {
        // For a thread reply this reads, for example, "5001 1 null 7001".
        return c.momentId + " " + c.type + " " + c.img + (c.parentId == null ? "" : " " + c.parentId);
    }

    /** Drags the list to its end, page after page, and returns the texts of its items in list order. */
    private static List<String> scrollThrough(RecyclerView list) throws Exception {
        // Keyed and ordered by adapter position, so an item seen on several scrolls is stored once
        // and the texts come back in list order.
        Map<Integer, List<String>> items = new TreeMap<>();
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                items.put(list.getChildAdapterPosition(list.getChildAt(i)), Screens.texts(list.getChildAt(i)));
            }
            int count = list.getAdapter().getItemCount();
            // Ends only when the list cannot scroll down and no further items arrive within 3
            // seconds; otherwise it scrolls and reads again.
            if (!list.canScrollVertically(1) && !Screens.waitFor(() -> list.getAdapter().getItemCount() > count, 3)) {
                List<String> texts = new ArrayList<>();
                items.values().forEach(texts::addAll);
                return texts;
            }
            // Half a screen per step, so each item falls within the visible children on at least
            // one pass.
            list.scrollBy(0, list.getHeight() / 2);
            Screens.waitFor(() -> true, 0);
        }
    }

    private static void assertInOrder(List<String> shown, String... expected) {
        int at = 0;
        for (String text : expected) {
            // Searches only after the last match. If the text is missing, indexOf gives -1 and at
            // stays the same, so the check below fails unless the previous text repeats. For
            // example, with shown [a, b, c] and expected a, c, at becomes 1 and then 3.
            at = shown.subList(at, shown.size()).indexOf(text) + at + 1;
            assertTrue(text + " in order in " + shown, at > 0 && shown.get(at - 1).equals(text));
        }
    }

    /** The list's card that shows the text, scrolled into view, or null. */
    private static View itemShowing(RecyclerView list, String text) throws Exception {
        // Each search starts from the top, so it returns the first card that shows the text.
        list.scrollToPosition(0);
        while (true) {
            Screens.waitFor(() -> true, 0);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Children that are not CardLayout are passed over.
                if (list.getChildAt(i) instanceof CardLayout && Screens.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            if (!list.canScrollVertically(1)) {
                // Null once the bottom is reached with no card that shows the text.
                return null;
            }
            list.scrollBy(0, list.getHeight() / 2);
        }
    }
}
