/*
 * Opens the search screen through a routed jalmelio link carrying q=科, and checks that the query
 * lands in the search field and that the overall tab shows its groups and items in a fixed order.
 * It then taps the first card under the specials group to open that special. Finally it clears the
 * field and searches a word with no match to see the empty card. No user signs in here.
 */
package com.nornedex.infomation.activity.search;

import static com.nornedex.infomation.activity.TopicScreens.await;
import static com.nornedex.infomation.activity.search.SearchScreen.page;
import static com.nornedex.infomation.activity.search.SearchScreen.search;
import static com.nornedex.infomation.activity.search.SearchScreen.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The overall tab, reached by the /local/search link, groups specials, topic stations and content. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchOverallTest {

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
    public void theRoutedQueryIsSearchedIntoGroupsAndANoMatchShowsTheEmptyCard() throws Exception {
        UriRouter.openUri(SearchScreen.home(), "jalmelio://news/local/search?q=科");
        // follow starts the activity the router asked for and tells Robolectric which view holds
        // focus.
        Activity search = SearchScreen.follow();
        assertEquals("科", ((EditText) search.findViewById(R.id.search_edittext)).getText().toString());

        search(search);
        List<String> order = Arrays.asList("专题", "主题站", "科学探索", "内容", "这个夏天最值得期待的五部电影", "为什么天空是蓝色的？");
        // Waits until every expected text has shown, since the groups come from the server.
        List<String> shown = await(() -> page(search), texts -> texts.containsAll(order));
        // The filter keeps only the expected texts in shown order, and distinct keeps the first
        // place of any text shown twice, so this checks the order of first appearance.
        assertEquals(order, shown.stream().filter(order::contains).distinct().collect(Collectors.toList()));

        // The card under 专题 opens its special, 科技周, with its topic stations.
        ((RecyclerView) page(search).findViewById(R.id.mRecyclerView)).getChildAt(1).performClick();
        // Screens.follow starts the special screen the card's tap asked for.
        Activity special = Screens.follow();
        await(() -> special.getWindow().getDecorView(), texts -> texts.containsAll(Arrays.asList("数码前沿", "科学探索")));

        // type appends to what the field holds, so the old query is cleared before 火星 is typed.
        search.findViewById(R.id.search_clean).performClick();
        type(search, "火星");
        search(search);
        // The empty card's text is awaited on the result page of the same search screen.
        await(() -> page(search), texts -> texts.contains("没有找到相关内容"));
    }
}
