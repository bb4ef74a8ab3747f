/*
 * Opens the search start page from the home screen's search bars and checks three things: it lists
 * the hot words, it refuses a blank query with a toast, and it records searched words as history.
 * On a later opening the history shows above the hot words, newest first. Its clear button removes
 * it, and a further opening still shows it removed. All three openings come from the same home
 * activity.
 */
package com.nornedex.infomation.activity.search;

import static com.nornedex.infomation.Screens.tap;
import static com.nornedex.infomation.activity.TopicScreens.await;
import static com.nornedex.infomation.activity.search.SearchScreen.openFrom;
import static com.nornedex.infomation.activity.search.SearchScreen.search;
import static com.nornedex.infomation.activity.search.SearchScreen.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The search start page, its hot words and the history it keeps. */
@RunWith(RobolectricTestRunner.class)
public class SearchStartPageTest {

    /**
     * The heading, then the hot words, in the order the start page shows them; a history block,
     * when present, sits above this list.
     */
    private static final List<String> HOT = Arrays.asList("热门搜索", "春游", "机械键盘", "电影", "番茄鸡蛋面", "豆花", "演唱会");

    private StubServer server;

    @Before
    public void start() {
        server = StubServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void showsHotWordsRefusesAnEmptyQueryAndKeepsTheHistory() throws Exception {
        HomeActivity home = SearchScreen.home();
        Activity search = openFrom(home, "首页");
        View page = search.findViewById(R.id.fragment_container);
        // The wait ends once the last hot word shows; assertEquals then checks that nothing else
        // is on the page.
        assertEquals(HOT, await(() -> page, shown -> shown.contains("演唱会")));

        // Two spaces count as empty: the toast appears and the page keeps exactly the hot words.
        type(search, "  ");
        search(search);
        assertEquals("搜索词不能为空哦", ShadowToast.getTextOfLatestToast());
        assertEquals(HOT, Screens.texts(page));

        // A hot word, then a typed word: both searched, the last one first in the history.
        tap(page, "春游");
        // 综合 is the overall tab's title, so its showing means the search ran and the results took
        // the start page's place in the container.
        await(() -> page, shown -> shown.contains("综合"));
        // Cleared first because type appends to the field's text.
        search.findViewById(R.id.search_clean).performClick();
        type(search, "豆花");
        search(search);
        await(() -> page, shown -> shown.contains("综合"));
        // 取消 leaves the search screen, so the next openFrom builds a new one that reloads the
        // history.
        tap(search.getWindow().getDecorView(), "取消");

        Activity again = openFrom(home, "发现");
        View history = again.findViewById(R.id.fragment_container);
        List<String> shown = await(() -> history, texts -> texts.contains("演唱会"));
        // Heading, clear button, then 豆花 before 春游 because the last search goes first.
        assertEquals(Arrays.asList("搜索历史", "清除", "豆花", "春游"), shown.subList(0, 4));
        assertEquals(HOT, shown.subList(4, shown.size()));

        tap(history, "清除");
        // Checked without waiting: clearing removes the history block at once.
        assertEquals(HOT, Screens.texts(history));
        tap(again.getWindow().getDecorView(), "取消");
        // A fresh search screen shows that the clearing was kept, not just hidden.
        View cleared = openFrom(home, "首页").findViewById(R.id.fragment_container);
        assertEquals(HOT, await(() -> cleared, texts -> texts.contains("演唱会")));
    }
}
