/*
 * Checks two lists of followed topics against a stub server, signed in as user 10003: mine,
 * reached from the Mine tab, and another user's, reached from their home page. Each test taps
 * through the screens, follows the list activity the app starts, waits with TopicScreens.await
 * until the rows arrive and compares their texts. It then taps a row and reads the next started
 * intent to check which topic screen opens and with which id and name. Teardown closes leftover
 * windows before stopping the server.
 */
package com.nornedex.infomation.activity;

import static com.nornedex.infomation.Screens.tap;
import static com.nornedex.infomation.activity.TopicScreens.await;
import static com.nornedex.infomation.activity.TopicScreens.page;
import static com.nornedex.infomation.activity.TopicScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.activities.UserSubActivity;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My followed topics (from the Mine tab) and another user's followed topics (from their home page). */
@RunWith(RobolectricTestRunner.class)
public class FollowedTopicsTest {

    private StubServer server;

    @Before
    public void signIn() {
        server = StubServer.start();
        // Signed in as user 10003, whose followed topics the Mine list shows.
        Screens.signIn("10003");
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void stop() {
        Screens.closeWindows();
        server.stop();
    }

    @Test
    public void mineListsTheTopicsTheServerHoldsForMeNewestFirstAndOpensOne() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.getWindow().getDecorView(), "我的");
        // 我关注的主题站 is the entry on the Mine page that opens the followed-topics list.
        tap(page(home.findViewById(R.id.viewpager)), "我关注的主题站");
        Activity mine = Screens.follow();
        assertTrue(mine instanceof MineTopicsActivity);
        ViewGroup list = mine.findViewById(R.id.mRecyclerView);
        // Rows here show a topic's name and description; only the first four texts are compared,
        // after at least four have arrived.
        assertEquals(Arrays.asList("旅行足迹", "说走就走，分享沿途的风景", "美食日记", "吃遍大街小巷，记录每一口美味"),
                await(() -> list, texts -> texts.size() >= 4));

        row(list, "旅行足迹").performClick();
        Intent station = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SingleTopicActivity.class.getName(), station.getComponent().getClassName());
        // A plain topic opens SingleTopicActivity with its id and name as extras.
        assertEquals("302", station.getStringExtra("topicId"));
        assertEquals("旅行足迹", station.getStringExtra("topicName"));
    }

    @Test
    public void aUsersPageLeadsToTheTopicsTheyFollowWhichOpen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class).putExtra("uid", "10002");
        Activity user = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        // The follow entry is tapped only after it shows 4, the number of topics the next list
        // holds.
        await(() -> user.findViewById(R.id.my_sub), texts -> texts.contains("4"));
        user.findViewById(R.id.my_sub).performClick();
        Activity topics = Screens.follow();
        assertTrue(topics instanceof UserSubActivity);
        ViewGroup list = topics.findViewById(R.id.mRecyclerView);
        // This list's rows show follower counts instead of descriptions: four topics give eight
        // texts.
        assertEquals(Arrays.asList("PK擂台", "2人关注", "数码前沿", "2人关注", "电影速递", "1人关注", "明星动态", "2人关注"),
                await(() -> list, texts -> texts.size() >= 8));

        row(list, "PK擂台").performClick();
        Intent station = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An interactive topic opens InteractiveTopicActivity instead of the plain station.
        assertEquals(InteractiveTopicActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("402", station.getStringExtra("topicId"));
        assertEquals("PK擂台", station.getStringExtra("topicName"));
    }
}
