/*
 * Opens another seeded user's home page as a signed-in user under Robolectric against a stub
 * server. Setup waits until the 全部动态（4） header shows, so each test starts with the page loaded.
 * One test checks the header texts and counts. Another follows the user with btn_focus and checks
 * the server's follows list and the exact fans and idols lists, then unfollows. The third adds 26
 * moments to the server state and scrolls until all 30 have loaded. text reads a TextView on the
 * page, and follows reads the signed-in user's follows under the state's lock.
 */
package com.nornedex.infomation.user;

import static com.nornedex.infomation.user.UserJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.user.activities.UserFansActivity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.activities.UserIdolsActivity;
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

/** Another user's home page, following them from it, and their fans and idols lists. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {

    private static final String ME = "10003";
    private static final String LAOWANG = "10002";

    private StubServer server;
    /**
     * The page opened in setup; text() reads from it.
     */
    private Activity page;

    @Before
    public void openLaowangsPage() throws Exception {
        server = StubServer.start();
        UserJobs.signIn(server, ME, "阿杰", false);
        // As an avatar in a card opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class)
                .putExtra("uid", LAOWANG).putExtra("from", "card");
        // The "from" extra of card matches how an avatar in a card opens the page.
        page = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        // The count in the header is the user's moment total; waiting for it means the page's data
        // has arrived.
        assertTrue(Screens.waitFor(() -> Screens.texts(page.getWindow().getDecorView()).contains("全部动态（4）"), 10));
    }

    @After
    public void stop() {
        Screens.closeWindows();
        server.stop();
    }

    @Test
    public void theirPageShowsTheirHeaderCountsAndMoments() {
        List<String> shown = Screens.texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("老王", "数码控，爱折腾", "关注", "他关注的人", "关注他的人",
                "今天在机场偶遇了喜欢的歌手，本人比电视上还要瘦，还和粉丝一一合影，太暖了！", "这个夏天最值得期待的五部电影")));
        // The three counts are read straight from their TextViews, so each must be exactly this
        // digit.
        assertEquals("4", text(R.id.my_sub_num));
        assertEquals("2", text(R.id.my_idols_num));
        assertEquals("1", text(R.id.my_fans_num));
    }

    @Test
    public void followingThemReachesTheServerAndTheirFansList() throws Exception {
        tap(page.findViewById(R.id.btn_focus));
        // The button's label changes only after the follow is done, so the label is the thing
        // waited on.
        assertTrue(Screens.waitFor(() -> "已关注".equals(text(R.id.focus_btn_text)), 10));
        // The server record must agree with the button.
        assertTrue(follows(LAOWANG));

        tap(page.findViewById(R.id.my_fans));
        Activity fans = Screens.follow();
        assertTrue(fans instanceof UserFansActivity);
        // Uses equality: the title, then each user's nickname followed by their slogan, in this
        // order and nothing else.
        assertTrue(Screens.waitFor(() -> Screens.texts(fans.getWindow().getDecorView())
                .equals(Arrays.asList("关注他的人", "阿杰", "在路上", "小鹿", "生活明朗，万物可爱")), 10));

        tap(page.findViewById(R.id.my_idols));
        Activity idols = Screens.follow();
        assertTrue(idols instanceof UserIdolsActivity);
        assertTrue(Screens.waitFor(() -> Screens.texts(idols.getWindow().getDecorView())
                .equals(Arrays.asList("他关注的人", "阿杰", "在路上", "小鹿", "生活明朗，万物可爱")), 10));

        // Tapping the same button again unfollows, and the label goes back to 关注.
        tap(page.findViewById(R.id.btn_focus));
        assertTrue(Screens.waitFor(() -> "关注".equals(text(R.id.focus_btn_text)), 10));
        assertTrue(!follows(LAOWANG));
    }

    @Test
    public void scrollingToTheEndKeepsLoadingTheirMomentsPageAfterPage() throws Exception {
        // Scrolling to the end keeps loading their moments: with 26 more (30, ten a page) the third page shows.
        synchronized (server.state()) {
            // 26 added to the 4 seeded gives 30; at ten a page, that is three pages.
            for (int i = 1; i <= 26; i++) {
                State.Moment m = new State.Moment();
                // The ids run from "591" to "5926".
                m.id = "59" + i;
                m.topicId = "401";
                m.uid = LAOWANG;
                m.type = "text";
                m.desc = "老王的第" + i + "条动态";
                // Each moment is a second older than the one before, so moment 1 is the newest.
                m.ctime = System.currentTimeMillis() - i * 1000L;
                server.state().moments.add(m);
            }
        }
        // A fresh page is built so it loads after the extra moments are in the state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class).putExtra("uid", LAOWANG);
        RecyclerView list = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get().findViewById(R.id.mine_theme_container);
        // Each poll scrolls to the last loaded item to bring in the next page, and stops once 30
        // are loaded.
        Screens.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 30;
        }, 10);
        // waitFor's result is not checked above, so the count is asserted here.
        assertEquals(30, list.getAdapter().getItemCount());
        // item throws if no row shows this text, so one of the added moments must actually be
        // drawn.
        UserJobs.item(list, "老王的第25条动态");
    }

    private String text(int id) {
        // Returns the view's current text as a String for the equality checks.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private boolean follows(String uid) {
        synchronized (server.state()) {
            // Reads under the state's lock, like the other server reads.
            return server.state().user(ME).follows.contains(uid);
        }
    }
}
