package com.nornedex.infomation.user;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.home.tabs.MineFragment;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.stubserver.StubServer;

import java.time.Duration;
import java.util.Calendar;

/** What the user, messages, settings and rewards tests share: a signed-in user, the Mine tab, taps, finding views. */
public final class UserJobs {

    private static long lastTap;

    private UserJobs() {
    }

    /**
     * Signed in as a seeded user, as the login screen leaves it: the account token (issued by the server for the
     * user's account, when there is one) and the user's auth info, with hasPhone from the account.
     */
    public static void signIn(StubServer server, String uid, String nickname, boolean hasPhone) {
        synchronized (server.state()) {
            if (server.state().account(Integer.parseInt(uid)) != null) {
                server.state().tokens.put("token-" + uid, Integer.parseInt(uid));
            }
        }
        AuthManager.getInstance().saveUserToken("token-" + uid);
        Screens.signIn(uid, "\"nickname\":\"" + nickname + "\"", "\"hasPhone\":" + hasPhone);
    }

    /** The home screen's tab bar (首页, 发现, 我的): the TabLayout beside the pager; the feed has its own. */
    public static TabLayout homeTabs(HomeActivity home) {
        return (TabLayout) ((ViewGroup) home.findViewById(R.id.viewpager).getParent()).getChildAt(2);
    }

    /** Selects the 我的 tab as a person taps it, and returns its list once its rows are shown. */
    public static RecyclerView openMine(HomeActivity home) throws Exception {
        homeTabs(home).getTabAt(2).select();
        RecyclerView list = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                list = (RecyclerView) f.getView().findViewById(R.id.mRecyclerView);
            }
        }
        RecyclerView mine = list;
        assertTrue(Screens.waitFor(() -> Screens.texts(mine).contains("我的消息"), 10));
        return mine;
    }

    /** Taps as a person does: never twice within the app's click throttle (wall-clock time, as ClickThrottle reads it). */
    public static void tap(View view) throws Exception {
        Screens.waitFor(() -> Calendar.getInstance().getTimeInMillis() - lastTap > ClickThrottle.CLICK_INTERVAL_THRESHOLD, 2);
        assertTrue(view + " can't be tapped", view.isShown() && view.performClick());
        lastTap = Calendar.getInstance().getTimeInMillis();
    }

    /** The list's item that shows text, scrolling the list down to it as a person would. */
    public static View item(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Screens.pass(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no item showing " + text + " in " + Screens.texts(list));
    }

    /** The first shown view with the id under root (a list's row has several). */
    public static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
