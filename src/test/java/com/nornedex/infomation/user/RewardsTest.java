/*
 * Checks the gold rewards for comments and for reading feed cards under Robolectric, against a
 * stub server. In the comment test, a two-character comment leaves the balance at 120 and the
 * pop-up hidden, while a longer one adds 5 coins and shows +5金币. In the feed test, the hot tab is
 * selected and read() treats a card as read once it has been active for over two seconds and then
 * scrolls it out. The first read posts to wallet/read and shows a pop-up that hides again; the
 * second shows +2金币. send types and presses enter, and comments and coins read the server state
 * under its lock.
 */
package com.nornedex.infomation.user;

import static com.nornedex.infomation.user.UserJobs.shown;
import static com.nornedex.infomation.user.UserJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Gold for reading feed cards and for comments, paid by the server and shown by the gold pop-up. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private static final String ME = "10001";

    private StubServer server;

    @Before
    public void signIn() {
        server = StubServer.start();
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
        UserJobs.signIn(server, ME, "小鹿", true);
    }

    @After
    public void stop() {
        Screens.closeWindows();
        server.stop();
    }

    @Test
    public void aCommentOfSubstanceEarnsGoldAndShowsThePopUp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Feed rows repeat the commit id, so shown returns the first visible one, waiting until a
        // row has loaded.
        assertTrue(Screens.waitFor(() -> shown(home.getWindow().getDecorView(), R.id.layout_commit) != null, 10));
        tap(shown(home.getWindow().getDecorView(), R.id.layout_commit));
        Activity comments = Screens.follow();
        assertTrue(comments instanceof PushCommentActivity);
        // The pop-up belongs to the comments screen, and it is checked for both sends.
        View gold = comments.findViewById(R.id.mGoldPopWindow);

        send(comments, "好看");
        // Waits for the server to hold the comment before reading coins, so the balance read
        // follows the comment.
        assertTrue(Screens.waitFor(() -> comments("好看"), 10));
        // A two-character comment earns nothing: the balance stays at 120 and the pop-up stays
        // hidden.
        assertEquals(120, coins());
        assertEquals(View.GONE, gold.getVisibility());

        send(comments, "这条动态写得真好，我也想去看看现场的样子");
        // The longer comment is the one that shows the pop-up.
        assertTrue(Screens.waitFor(() -> gold.getVisibility() == View.VISIBLE, 10));
        assertEquals(Arrays.asList("+5金币"), Screens.texts(gold));
        // 120 + 5 = 125, matching the +5金币 shown.
        assertEquals(125, coins());
    }

    @Test
    public void cardsReadInTheHotFeedEarnGoldAndShowThePopUp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The feed's own 关注/热门 tabs (the first sliding_tabs in the tree): 热门.
        ((TabLayout) home.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // The hot feed's own list; read() scrolls it.
        RecyclerView hot = (RecyclerView) home.findViewById(R.id.main_list_hot);
        View gold = home.findViewById(R.id.mGoldPopWindow);

        // The first card read since the install reports the new reader (wallet/read); its figure pops up.
        read(hot);
        assertTrue(Screens.waitFor(() -> gold.getVisibility() == View.VISIBLE, 10));
        synchronized (server.state()) {
            // Checks the exact method and URL in the server's request log, under its lock.
            assertTrue(server.state().requests.contains("POST http://news.newsapp.example/v2/integral/wallet/read"));
        }
        // After 2.5 seconds the pop-up has hidden itself, so the next visible state comes from the
        // second read.
        Screens.pass(Duration.ofMillis(2500));
        assertEquals(View.GONE, gold.getVisibility());
        // Later reads earn the daily read reward.
        read(hot);
        assertTrue(Screens.waitFor(() -> gold.getVisibility() == View.VISIBLE, 10));
        assertEquals(Arrays.asList("+2金币"), Screens.texts(gold));
        // 122 with +2金币 shown means the balance before this read was 120.
        assertEquals(122, coins());
    }

    /**
     * Reads a card as a person does: scrolls on until a card is the list's active one, looks at it for two seconds
     * (wall clock, as the card measures it), then scrolls on past it.
     */
    private void read(RecyclerView list) throws Exception {
        // At most ten scrolls looking for an active card. Each scroll moves half the list height.
        for (int i = 0; i < 10 && active(list) == null; i++) {
            scroll(list);
        }
        MainListBaseCardView card = active(list);
        // Uses wall-clock time because, as the read() doc says, the card measures its look time on
        // the wall clock.
        long shown = System.currentTimeMillis();
        // Waits past 2000 ms, with waitFor capped at 3 so the loop cannot run on.
        Screens.waitFor(() -> System.currentTimeMillis() - shown > 2000, 3);
        // Scrolls at most ten more times until the card stops being active, which ends the read.
        for (int i = 0; i < 10 && card.getIsActive(); i++) {
            scroll(list);
        }
        // Fails if ten scrolls never moved the card off its active state.
        assertTrue(!card.getIsActive());
    }

    private static void scroll(RecyclerView list) {
        // Scrolls by half the list height; for example, a 1000 px tall list moves 500 px each
        // time.
        list.smoothScrollBy(0, list.getHeight() / 2);
        // One second lets the smooth scroll finish and the cards update their active state.
        Screens.pass(Duration.ofSeconds(1));
    }

    private static MainListBaseCardView active(RecyclerView list) {
        // Only children currently attached are checked, so a card scrolled away is never returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof MainListBaseCardView && ((MainListBaseCardView) child).getIsActive()) {
                return (MainListBaseCardView) child;
            }
        }
        return null;
    }

    /** Types the comment and sends it with the keyboard's enter key. */
    private void send(Activity comments, String text) {
        EditText input = (EditText) comments.findViewById(R.id.edt_comment_input);
        input.setText(text);
        // A down event followed by an up event makes one full press of the enter key, which sends
        // the comment.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private boolean comments(String text) {
        synchronized (server.state()) {
            // Matches both the uid and the exact text, so other users' comments or other texts do
            // not count.
            return server.state().comments.stream().anyMatch(c -> c.uid.equals(ME) && c.text.equals(text));
        }
    }

    private int coins() {
        synchronized (server.state()) {
            return server.state().user(ME).coins;
        }
    }
}
