/*
 * Runs the home screen against a StubServer. One test toggles a like on moment 5001 from the Hot
 * card and then from the Focus card, checking the server and the other list after each tap. The
 * other marks moment 5002 removed on the server before the tap and checks that the card ends
 * unliked. Server state is only read inside a synchronized block on the state object.
 */
package com.nornedex.infomation.infolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A like taken back on a Hot card and given again on the same moment's Focus card: the server keeps
 * each, and both lists show the count and the state.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own server.
     */
    private final StubServer server = StubServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void likeAndUnlikeReachTheServerAndBothLists() throws Exception {
        Feeds.signInFollowing(server, "10001");
        Activity home = Feeds.launchHome();
        RecyclerView focus = home.findViewById(R.id.main_list_focus);
        RecyclerView hot = Feeds.tab(home, "热门", R.id.main_list_hot);

        // 小鹿 (10001) likes 5001 already, as does 10003.
        View card = Feeds.card(hot, "5001");
        assertLike(card, true, "2");
        // This is the icon's current drawable before the tap; the identity check after the tap
        // shows the picture changed, not only the selected flag.
        Object liked = look(card);
        Feeds.tap(card.findViewById(R.id.layout_like));
        assertLike(card, false, "1");
        assertNotSame(liked, look(card));
        // The card changes at once, but the server is polled until user 10001 no longer likes
        // 5001.
        assertTrue(Screens.waitFor(() -> !likedOnServer(), 10));
        // The Focus card for the same moment was never tapped, yet it already shows the change.
        assertLike(Feeds.card(focus, "5001"), false, "1");

        Feeds.tab(home, "关注", R.id.main_list_focus);
        card = Feeds.card(focus, "5001");
        Feeds.tap(card.findViewById(R.id.layout_like));
        assertLike(card, true, "2");
        // Liked again from Focus, the count is back to 2 and the server holds the like, which the
        // Hot card then shows.
        assertTrue(Screens.waitFor(this::likedOnServer, 10));
        assertLike(Feeds.card(hot, "5001"), true, "2");
    }

    // A like the server refuses (the moment was removed meanwhile) is taken back on the card.
    @Test
    public void likeOnRemovedMomentIsTakenBack() throws Exception {
        Feeds.signIn(server, "10001");
        Activity home = Feeds.launchHome();
        RecyclerView hot = Feeds.tab(home, "热门", R.id.main_list_hot);
        View card = Feeds.card(hot, "5002");
        assertLike(card, false, "1");
        synchronized (server.state()) {
            // This is set under the state's lock before the tap, so the like request meets a
            // removed moment.
            server.state().moment("5002").removed = true;
        }
        Feeds.tap(card.findViewById(R.id.layout_like));
        Screens.waitFor(() -> !card.findViewById(R.id.like_icon_img).isSelected(), 10);
        assertLike(card, false, "1");
    }

    private boolean likedOnServer() {
        synchronized (server.state()) {
            return server.state().moment("5001").likedBy.contains("10001");
        }
    }

    /**
     * Checks the icon state and the count text together, e.g. false and "1" after a like is taken
     * back from a moment two users liked.
     */
    private static void assertLike(View card, boolean liked, String count) {
        assertEquals(liked, card.findViewById(R.id.like_icon_img).isSelected());
        assertEquals(count, ((TextView) card.findViewById(R.id.like_num)).getText().toString());
    }

    /** What the card's like icon draws now. */
    private static Object look(View card) {
        return ((ImageView) card.findViewById(R.id.like_icon_img)).getDrawable().getCurrent();
    }
}
