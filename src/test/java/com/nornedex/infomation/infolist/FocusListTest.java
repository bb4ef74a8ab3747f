package com.nornedex.infomation.infolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.infolist.view.mainlist.MainListTopicsCardView;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Focus list, from a new install that follows nothing to the moments of a topic followed from the Hot list. */
@RunWith(RobolectricTestRunner.class)
public class FocusListTest {

    private final StubServer server = StubServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void focusListShowsTheMomentsOfFollowedTopics() throws Exception {
        Feeds.signIn(server, "10003");
        Activity home = Feeds.launchHome();
        View screen = home.getWindow().getDecorView();
        View empty = Screens.find(screen, "还没有关注的主题站");
        assertTrue(Feeds.onScreen(empty));

        // The empty list's button turns home to Discover.
        Feeds.tap(Screens.find(screen, "去发现主题站"));
        assertTrue(Feeds.within(screen, 10, () -> Feeds.onScreen(home.findViewById(R.id.header_recommend_icons))));
        assertFalse(Feeds.onScreen(empty));

        // Back on 首页, follow 明星动态 from the topics Hot recommends.
        Feeds.tap(Screens.find(screen, "首页"));
        RecyclerView hot = Feeds.tab(home, "热门", R.id.main_list_hot);
        View recommended = Feeds.row(hot, MainListTopicsCardView.class);
        View topic = (View) Screens.find(recommended, "明星动态").getParent();
        int followers = 0;
        synchronized (server.state()) {
            for (State.User user : server.state().users) {
                followers += user.subscribed.contains("101") ? 1 : 0;
            }
        }
        assertTrue(Screens.texts(topic).contains(followers + " 人已关注"));
        Feeds.tap(topic.findViewById(R.id.btn_focus));
        assertTrue(Screens.waitFor(() -> following("101"), 10));

        // The Focus list now holds that topic's moments, newest first, each with the topic's name and its text.
        RecyclerView focus = Feeds.tab(home, "关注", R.id.main_list_focus);
        assertTrue(Feeds.within(screen, 10, () -> Feeds.momentIds(focus).size() == 2));
        assertEquals(Arrays.asList("5001", "5011"), Feeds.momentIds(focus));
        List<String> first = Screens.texts(Feeds.card(focus, "5001"));
        assertTrue(first.toString(), first.containsAll(Arrays.asList("明星动态", server.state().moment("5001").desc)));
        assertTrue(Screens.texts(Feeds.card(focus, "5011")).contains("演唱会门票抢到了！下个月见！"));
    }

    private boolean following(String topicId) {
        synchronized (server.state()) {
            return server.state().user("10003").subscribed.contains(topicId);
        }
    }
}
