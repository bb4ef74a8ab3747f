/*
 * Drives the Discover page of the home screen and TopicsSortActivity, the topic list screen it
 * leads to, against a stub server. The first test taps the 发现 tab, reads the class tabs, icons and
 * per-class topic pages by their texts through TopicScreens' await and page helpers, and checks
 * through started which activity each tap asks for and with which extras. The second test starts
 * TopicsSortActivity directly with the extras sortList gives it and compares the rows shown with
 * the order the server sends. Setup marks the app's first run as already done.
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.views.banners.Banner;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.utils.SettingsPrefs;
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

/** Discover (classes, banners, icons, a list per class) and the ranking, latest and special lists it leads to. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        // Marks the first run as done before any screen opens.
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void stopServer() {
        Screens.closeWindows();
        server.stop();
    }

    @Test
    public void discoverShowsClassesIconsBannersAndEachClassesTopics() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.getWindow().getDecorView(), "发现");
        View discover = page(home.findViewById(R.id.viewpager));
        ViewPager classes = discover.findViewById(R.id.view_pager);

        // await polls the view's texts until the condition holds and returns them; here the four
        // class tabs.
        assertEquals(Arrays.asList("娱乐", "科技", "生活", "互动"), await(() -> discover.findViewById(R.id.tab), texts -> texts.size() == 4));
        assertEquals(Arrays.asList("排行榜", "最新", "科技周", "我的关注"), Screens.texts(discover.findViewById(R.id.header_recommend_icons)));
        // Each topic row shows its name and then its follower count, so two topics give four
        // texts.
        assertEquals(Arrays.asList("明星动态", "2人关注", "电影速递", "1人关注"), await(() -> page(classes), texts -> texts.size() == 4));
        tap(discover.findViewById(R.id.tab), "科技");
        // The wait is on a topic of the new class, since the page first still shows the previous
        // class's topics.
        assertEquals(Arrays.asList("数码前沿", "2人关注", "科学探索", "0人关注"), await(() -> page(classes), texts -> texts.contains("科学探索")));

        // A topic opens its station; the banners and icons open what their links name.
        tap(page(classes), "科学探索");
        // started reads the next start request off the application's queue, so each call consumes
        // one request and checks its class.
        assertEquals("202", started(SingleTopicActivity.class).getStringExtra("topicId"));
        Banner banner = discover.findViewById(R.id.mBanner);
        // Two banners are expected.
        assertEquals(2, banner.getViewPager().getAdapter().getCount());
        banner.getViewPager().getChildAt(0).performClick();
        assertEquals("1", started(TopicsSortActivity.class).getStringExtra("special_id"));
        tap(discover.findViewById(R.id.header_recommend_icons), "排行榜");
        assertEquals("hot", started(TopicsSortActivity.class).getStringExtra("type"));
    }

    @Test
    public void theRankingLatestAndSpecialListsShowTheirTopicsInTheServersOrder() throws Exception {
        Activity hot = sortList("hot", null);
        assertEquals("热门榜", ((TextView) hot.findViewById(R.id.tv_title)).getText().toString());
        // Only the first nine texts are compared; anything after them is ignored.
        assertEquals(Arrays.asList("明星动态", "2人关注", "数码前沿", "2人关注", "美食日记", "2人关注", "4", "今天你开心吗", "2人关注"),
                await(() -> hot.findViewById(R.id.mRecyclerView), texts -> texts.size() >= 9).subList(0, 9));

        Activity latest = sortList("new", null);
        assertEquals("最新榜", ((TextView) latest.findViewById(R.id.tv_title)).getText().toString());
        // The latest list's rows show a topic's description in place of its follower count.
        assertEquals(Arrays.asList("PK擂台", "二选一，你站哪一边？", "旅行足迹", "说走就走，分享沿途的风景"),
                await(() -> latest.findViewById(R.id.mRecyclerView), texts -> texts.size() >= 4).subList(0, 4));

        // A special's list carries its own title; an interactive topic in it opens the interactive station.
        Activity special = sortList("special", "1");
        List<String> rows = await(() -> special.findViewById(R.id.mRecyclerView), texts -> texts.contains("今天你开心吗"));
        assertEquals(Arrays.asList("旅行足迹", "说走就走，分享沿途的风景", "美食日记", "吃遍大街小巷，记录每一口美味", "今天你开心吗",
                "说说今天的心情，晒晒身边的小确幸"), rows);
        // The title is read after the rows have arrived and comes from the special, not from the
        // list type.
        assertEquals("春天来了，一起出去走走", ((TextView) special.findViewById(R.id.tv_title)).getText().toString());
        // Tapping the interactive topic's row opens the interactive station with topic 401.
        row((RecyclerView) special.findViewById(R.id.mRecyclerView), "今天你开心吗").performClick();
        assertEquals("401", started(InteractiveTopicActivity.class).getStringExtra("topicId"));
    }

    /** The list screen as the Discover icons, banners and links start it (UriRouter). */
    private static Activity sortList(String type, String specialId) {
        // special_id is added only when given, as for the ranking and latest lists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicsSortActivity.class).putExtra("type", type);
        if (specialId != null) {
            intent.putExtra("special_id", specialId);
        }
        return Robolectric.buildActivity(TopicsSortActivity.class, intent).setup().get();
    }

    /** The screen the app last asked to start, which must be of the type. */
    private static Intent started(Class<? extends Activity> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Both a missing request and a request for any other screen fail with the intent in the
        // message.
        assertTrue("started " + next, next != null && type.getName().equals(next.getComponent().getClassName()));
        return next;
    }
}
