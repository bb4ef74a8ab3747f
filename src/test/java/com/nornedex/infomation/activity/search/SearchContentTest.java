/*
 * Searches 科 from the Discover tab's search bar against a stub server with user 10003 signed in,
 * switches to the content tab and checks it lists moments but no specials group. It then likes one
 * moment and checks three things: the count on its row, the like recorded in the server's state,
 * and the same count on the overall tab.
 */
package com.nornedex.infomation.activity.search;

import static com.nornedex.infomation.activity.TopicScreens.await;
import static com.nornedex.infomation.activity.search.SearchScreen.openFrom;
import static com.nornedex.infomation.activity.search.SearchScreen.page;
import static com.nornedex.infomation.activity.search.SearchScreen.row;
import static com.nornedex.infomation.activity.search.SearchScreen.search;
import static com.nornedex.infomation.activity.search.SearchScreen.tab;
import static com.nornedex.infomation.activity.search.SearchScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.stubserver.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The content tab lists the matching moments; a like there reaches the server and the overall tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchContentTest {

    /**
     * Title of the moment the test likes; it is used both to wait for the list and to find the row
     * again.
     */
    private static final String SKY = "为什么天空是蓝色的？";

    private StubServer server;

    @Before
    public void signIn() {
        // Started before each test and stopped in stop(), so no server outlives the test that
        // started it.
        server = StubServer.start();
        // Signs in as 10003, the uid that later appears in the moment's likedBy set on the server.
        Screens.signIn("10003");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theContentTabListsMomentsAndALikeThereIsKept() throws Exception {
        Activity search = openFrom(SearchScreen.home(), "发现");
        type(search, "科");
        search(search);
        tab(search, "内容");
        // Results arrive from the server asynchronously, so await polls the page's texts until the
        // liked moment's title shows, and returns what the page showed then.
        List<String> shown = await(() -> page(search), texts -> texts.contains(SKY));
        assertTrue(shown.contains("这个夏天最值得期待的五部电影"));
        // 专题 heads the specials group on the overall tab, so its absence shows this tab holds only
        // moments.
        assertFalse(shown.contains("专题"));

        row(page(search), SKY).findViewById(R.id.layout_like).performClick();
        // The count is asserted right after the click, with no wait for the server, so the row
        // must change before any reply arrives.
        assertEquals("1", ((TextView) row(page(search), SKY).findViewById(R.id.like_num)).getText().toString());
        // The state is read while holding its monitor, as every access to it in these tests is;
        // waitFor retries the check with 10 as its limit.
        assertTrue(Screens.waitFor(() -> {
            synchronized (server.state()) {
                return server.state().moment("5005").likedBy.contains("10003");
            }
        }, 10));
        // No new search runs here: the overall tab must already show the like that was made on the
        // content tab.
        tab(search, "综合");
        assertEquals("1", ((TextView) row(page(search), SKY).findViewById(R.id.like_num)).getText().toString());
    }
}
