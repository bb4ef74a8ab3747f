/*
 * Types into the search field opened from the Discover tab and checks that the suggestion list
 * narrows with each character. It then taps a suggestion and checks that the suggestion fills the
 * field and is searched, with a matching moment on the result page. The search key is never
 * pressed here.
 */
package com.nornedex.infomation.activity.search;

import static com.nornedex.infomation.Screens.tap;
import static com.nornedex.infomation.activity.TopicScreens.await;
import static com.nornedex.infomation.activity.search.SearchScreen.openFrom;
import static com.nornedex.infomation.activity.search.SearchScreen.page;
import static com.nornedex.infomation.activity.search.SearchScreen.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.nornedex.infomation.R;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Suggestions follow the typed text, and a tapped one is searched. */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestTest {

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
    public void suggestionsFollowTheTypingAndATapSearchesOne() throws Exception {
        Activity search = openFrom(SearchScreen.home(), "发现");
        View page = search.findViewById(R.id.fragment_container);

        // Suggestions show in the start page's container, not in a result tab's page.
        type(search, "机");
        // equals demands the exact list: after 机 two entries match, and after 械 is appended,
        // making 机械, only one does.
        await(() -> page, shown -> shown.equals(Arrays.asList("机械键盘", "新手机上手一周：续航和拍照怎么样")));
        type(search, "械");
        await(() -> page, shown -> shown.equals(Arrays.asList("机械键盘")));

        // The tap alone runs the search, so the result is read from the pager's page rather than
        // from the start container.
        tap(page, "机械键盘");
        assertEquals("机械键盘", ((EditText) search.findViewById(R.id.search_edittext)).getText().toString());
        await(() -> page(search), shown -> shown.contains("新入手的机械键盘，灯效可以自己编辑，敲起来声音很清脆。"));
    }
}
