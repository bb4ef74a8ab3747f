package com.nornedex.infomation.activity;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.Screens;
import com.nornedex.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** What the topic tests do as a user does it: read a list's row and a pager's page, wait for texts. */
public final class TopicScreens {

    private TopicScreens() {
    }

    /** The row of a list (a direct child of it) that shows the text. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The page a pager shows now, or null while it has none. */
    public static View page(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        int at = pager.getCurrentItem();
        if (adapter == null || at >= adapter.getCount()) {
            return null;
        }
        return adapter instanceof FragmentPagerAdapter ? ((FragmentPagerAdapter) adapter).getItem(at).getView()
                : ((FragmentStatePagerAdapter) adapter).getItem(at).getView();
    }

    /** Runs the app until the texts under the view hold the condition; fails the test with what it showed otherwise. */
    public static List<String> await(Callable<View> view, Predicate<List<String>> condition) throws Exception {
        boolean held = Screens.waitFor(() -> view.call() != null && condition.test(Screens.texts(view.call())), 10);
        List<String> shown = view.call() == null ? null : Screens.texts(view.call());
        assertTrue("the screen showed " + shown, held);
        return shown;
    }

    /** The texts among the wanted ones that the screen shows, in the screen's order. */
    public static List<String> shown(List<String> texts, String... wanted) {
        List<String> out = new ArrayList<>();
        for (String text : texts) {
            if (Arrays.asList(wanted).contains(text)) {
                out.add(text);
            }
        }
        return out;
    }

    /** Whether the server holds the user as a follower of the topic. */
    public static boolean follows(StubServer server, String uid, String topicId) {
        synchronized (server.state()) {
            return server.state().user(uid).subscribed.contains(topicId);
        }
    }
}
