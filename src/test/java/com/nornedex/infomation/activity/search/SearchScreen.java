package com.nornedex.infomation.activity.search;

import static com.nornedex.infomation.Screens.tap;
import static com.nornedex.infomation.activity.TopicScreens.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.TopicScreens;
import com.nornedex.infomation.home.activity.HomeActivity;

import org.robolectric.Robolectric;

/** What the search tests do as a user does it: open the screen from a search bar, type, search, tap. */
final class SearchScreen {

    private SearchScreen() {
    }

    /** The home screen, as the launcher leaves it, with the window in touch mode as after a tap. */
    static HomeActivity home() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps the search bar of the home screen's tab ("首页" or "发现") and returns the search screen. */
    static Activity openFrom(HomeActivity home, String tab) throws Exception {
        tap(home.getWindow().getDecorView(), tab);
        page(home).findViewById(R.id.lay_search_container).performClick();
        return follow();
    }

    /** Starts the screen the app asked for; Robolectric's activity reports the focus it is told, so tell it the window's. */
    static Activity follow() {
        Activity screen = Screens.follow();
        View decor = screen.getWindow().getDecorView();
        shadowOf(screen).setCurrentFocus(decor.findFocus());
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> shadowOf(screen).setCurrentFocus(now));
        return screen;
    }

    /** Taps into the search field and types the text after what it holds. */
    static void type(Activity screen, String text) {
        EditText edit = screen.findViewById(R.id.search_edittext);
        edit.requestFocus();
        edit.getText().append(text);
    }

    /** Presses the keyboard's search key. */
    static void search(Activity screen) {
        ((EditText) screen.findViewById(R.id.search_edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps the result tab with the title, once the results show their tabs. */
    static void tab(Activity screen, String title) throws Exception {
        await(() -> screen.findViewById(R.id.sliding_tabs), texts -> texts.contains(title));
        tap(screen.findViewById(R.id.sliding_tabs), title);
    }

    /** The page a pager shows: the home screen's tab or the search result tab. */
    static View page(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        return pager == null ? null : ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The row of the page's list that shows the text. */
    static View row(View page, String text) {
        return TopicScreens.row((ViewGroup) page.findViewById(R.id.mRecyclerView), text);
    }

}
