package com.nornedex.infomation.infolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.TopicsSortActivity;
import com.nornedex.infomation.infolist.view.mainlist.MainListFeedBackView;
import com.nornedex.infomation.infolist.view.mainlist.MainListOperateCardView;
import com.nornedex.infomation.user.activities.ProfileActivity;
import com.nornedex.infomation.webview.WebViewActivity;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cards the lists put among the moments open the pages the server links them to. */
@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {

    private final StubServer server = StubServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void feedbackAndOperateCardsOpenTheirLinks() throws Exception {
        Feeds.signInFollowing(server, "10001");
        Activity home = Feeds.launchHome();
        RecyclerView focus = home.findViewById(R.id.main_list_focus);

        // Focus: the feedback card heads the list and opens the feedback page; the operate banner opens the ranking.
        View feedback = Feeds.item(focus, 0);
        assertTrue(feedback instanceof MainListFeedBackView);
        assertTrue(Screens.texts(feedback).containsAll(Arrays.asList("你喜欢现在的关注页吗？", "告诉我们你的想法")));
        Feeds.tap(feedback);
        assertEquals("http://news.newsapp.example/web/h5/feedback", Feeds.opened(WebViewActivity.class).getStringExtra("url"));
        Feeds.tap(Feeds.row(focus, MainListOperateCardView.class));
        assertEquals("hot", Feeds.opened(TopicsSortActivity.class).getStringExtra("type"));

        // Hot: its operate banner opens the profile to fill in.
        RecyclerView hot = Feeds.tab(home, "热门", R.id.main_list_hot);
        Feeds.tap(Feeds.row(hot, MainListOperateCardView.class));
        assertEquals("task", Feeds.opened(ProfileActivity.class).getStringExtra("from"));
    }
}
