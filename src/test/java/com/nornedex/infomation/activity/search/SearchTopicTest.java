/*
 * Signed in as 10003, adds two stations whose names start with 新 to the server's topics. It then
 * searches 新 and follows the overall tab's link to see more stations, which leads to the topic
 * tab. There it checks the stations and their follower counts, follows one, and checks that its
 * checkbox, the server's subscriptions and the overall tab agree. Last, it opens a station after
 * waiting past the app's click throttle.
 */
package com.nornedex.infomation.activity.search;

import static com.nornedex.infomation.Screens.tap;
import static com.nornedex.infomation.activity.TopicScreens.await;
import static com.nornedex.infomation.activity.search.SearchScreen.openFrom;
import static com.nornedex.infomation.activity.search.SearchScreen.page;
import static com.nornedex.infomation.activity.search.SearchScreen.row;
import static com.nornedex.infomation.activity.search.SearchScreen.search;
import static com.nornedex.infomation.activity.search.SearchScreen.tab;
import static com.nornedex.infomation.activity.search.SearchScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The topic station tab lists the matching stations, to follow and to open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchTopicTest {

    private StubServer server;

    @Before
    public void signIn() {
        server = StubServer.start();
        Screens.signIn("10003");
        // Five stations match 新: more than the overall tab shows.
        synchronized (server.state()) {
            for (String name : new String[]{"新书推荐", "新车资讯"}) {
                State.Topic topic = new State.Topic();
                // The id is 9 followed by the list's size before adding, so each new topic gets a
                // distinct id; with 10 topics already held the two become 910 and 911.
                topic.id = "9" + server.state().topics.size();
                topic.topicName = name;
                topic.desc = "";
                topic.cateId = "2";
                server.state().topics.add(topic);
            }
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void moreStationsLeadToTheTopicTabWhereOneIsFollowedAndOpened() throws Exception {
        Activity search = openFrom(SearchScreen.home(), "首页");
        type(search, "新");
        search(search);
        await(() -> page(search), texts -> texts.contains("查看更多主题站"));
        tap(page(search), "查看更多主题站");
        // Name and follower-count pairs in row order; the two added stations show 0, and the first
        // ten texts cover the five station rows.
        assertEquals(Arrays.asList("明星动态", "2人关注", "电影速递", "1人关注", "数码前沿", "2人关注", "新书推荐", "0人关注", "新车资讯", "0人关注"),
                await(() -> page(search), texts -> texts.contains("新车资讯")).subList(0, 10));

        // fl_checkBox is the tappable frame around the checkBox that is then checked as selected.
        row(page(search), "电影速递").findViewById(R.id.fl_checkBox).performClick();
        // The count goes from 1 to 2 only after the follow, so it is awaited.
        await(() -> row(page(search), "电影速递"), texts -> texts.contains("2人关注"));
        assertTrue(row(page(search), "电影速递").findViewById(R.id.checkBox).isSelected());
        synchronized (server.state()) {
            // 102 is the id the server holds for the followed station 电影速递.
            assertTrue(server.state().user("10003").subscribed.contains("102"));
        }
        tab(search, "综合");
        // The overall tab shows the station as followed without a new search.
        assertTrue(row(page(search), "电影速递").findViewById(R.id.checkBox).isSelected());

        tab(search, "主题站");
        // As a person's next tap: the app drops a tap within 500 ms of the last one it took (ClickThrottle).
        Thread.sleep(ClickThrottle.CLICK_INTERVAL_THRESHOLD + 100);
        // The row's click opens the station; Screens.follow then starts the screen it asked for.
        row(page(search), "明星动态").performClick();
        Activity station = Screens.follow();
        // The awaited text is the station's description, which shows its page has loaded.
        await(() -> station.getWindow().getDecorView(), texts -> texts.contains("追星第一现场，明星新鲜事都在这里"));
    }
}
