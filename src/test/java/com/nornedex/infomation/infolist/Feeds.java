package com.nornedex.infomation.infolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteBaseCardView;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** What the feed tests share: starting the app as a returning user, finding cards in a list, a finger's taps and drags. */
final class Feeds {

    private Feeds() {
    }

    /** Signed in as a seeded user with an account token the server issued, as the login screen leaves it. */
    static void signIn(StubServer server, String uid) {
        synchronized (server.state()) {
            server.state().tokens.put("token-" + uid, Integer.valueOf(uid));
        }
        AuthManager.getInstance().saveUserToken("token-" + uid);
        Screens.signIn(uid);
    }

    /** Signed in, with the topics the account follows on this device too (what the app syncs after a login). */
    static void signInFollowing(StubServer server, String uid) throws Exception {
        signIn(server, uid);
        TopicSubscribeManager.getInstance().syncFollowedTopics();
        Screens.waitFor(() -> !TopicSubscribeManager.getInstance().loadSubscribedIds().isEmpty(), 10);
    }

    /** Starts the app from its launcher as a returning user and returns home once its lists have loaded. */
    static Activity launchHome() throws Exception {
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
        Activity top = Screens.launch();
        final RecyclerView hot = top.findViewById(R.id.main_list_hot);
        Screens.waitFor(() -> hot.getAdapter().getItemCount() > 1, 10);
        return top;
    }

    /**
     * Waits as Screens.waitFor does, letting the app's clock run on and the screen draw its frames, so that
     * its animations and smooth scrolls (which move as the screen draws) go on.
     */
    static boolean within(View screen, long seconds, Callable<Boolean> condition) throws Exception {
        return Screens.waitFor(() -> {
            frame(screen.getRootView());
            return condition.call();
        }, seconds);
    }

    /** 100 ms of the app's time pass, and the screen draws a frame. */
    static void frame(View root) {
        Screens.pass(Duration.ofMillis(100));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The screen the app last asked to start, which must be of the given kind. */
    static Intent opened(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The moment a card view shows, or null for a view that is no moment card. */
    static MainListCardBean momentOf(View view) {
        if (view instanceof MainListBaseCardView) {
            return ((MainListBaseCardView) view).getData();
        }
        if (view instanceof SingleSiteBaseCardView) {
            return ((SingleSiteBaseCardView) view).getData();
        }
        return null;
    }

    /** Scrolls the list to the moment's card and returns it, or null when the list has none. */
    static View card(RecyclerView list, String momentId) throws Exception {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = item(list, i);
            MainListCardBean moment = momentOf(item);
            if (moment != null && momentId.equals(moment.id)) {
                return item;
            }
        }
        return null;
    }

    /** Taps home's list tab (关注 or 热门) and returns its list, once on screen. */
    static RecyclerView tab(Activity home, String tab, int list) throws Exception {
        View screen = home.getWindow().getDecorView();
        tap(Screens.find(screen, tab));
        RecyclerView shown = home.findViewById(list);
        assertTrue(within(screen, 10, () -> onScreen(shown)));
        return shown;
    }

    /** On screen: shown, and inside the window (not on a pager page beside the one shown). */
    static boolean onScreen(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** Scrolls the list to its first row of the given kind and returns it, or null when it has none. */
    static <T extends View> T row(RecyclerView list, Class<T> kind) throws Exception {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = item(list, i);
            if (kind.isInstance(item)) {
                return kind.cast(item);
            }
        }
        return null;
    }

    /** Scrolls the list to the position (to its top, as far as the list goes) and returns the view that shows it. */
    static View item(RecyclerView list, int position) throws Exception {
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        layout.scrollToPositionWithOffset(position, 0);
        within(list, 10, () -> {
            if (list.findViewHolderForAdapterPosition(position) != null) {
                return true;
            }
            // The app scrolled the list meanwhile (to a page it loaded): scroll back.
            layout.scrollToPositionWithOffset(position, 0);
            return false;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row of the list, scrolled into view in turn: the texts it shows. */
    static List<List<String>> rows(RecyclerView list) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(Screens.texts(item(list, i)));
        }
        return rows;
    }

    /** The moment ids of the list's cards, in list order. */
    static List<String> momentIds(RecyclerView list) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            MainListCardBean moment = momentOf(item(list, i));
            if (moment != null) {
                ids.add(moment.id);
            }
        }
        return ids;
    }

    /** When the last tap's click ran, in real time (the clock ClickThrottle reads). */
    private static long lastTap;

    /**
     * A tap in the middle of the part of the view that is on screen, through the window as a finger's. Taps
     * come at least 600 ms apart, as a finger's do: the app drops a tap that follows another within 500 ms of
     * real time (ClickThrottle), and no condition of the app's shows when that time is up.
     */
    static void tap(View view) throws InterruptedException {
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown)) {
            throw new AssertionError("not on screen: " + view);
        }
        while (Calendar.getInstance().getTimeInMillis() < lastTap + 600) {
            Thread.sleep(20);
        }
        View decor = view.getRootView();
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        frame(decor);
        // The click has run by now (the view posts it).
        lastTap = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * A slow drag by dy pixels (down when positive) from the middle of the view, released without a fling.
     * Each move carries the one before as its history, as a touch screen batches them.
     */
    static void drag(View view, float dy) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        View decor = view.getRootView();
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        long t = down;
        for (int i = 1; i <= 20; i++) {
            MotionEvent move = MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y + dy * (i - 1) / 20f, 0);
            t += 40;
            move.addBatch(t, x, y + dy * i / 20f, 1, 1, 0);
            decor.dispatchTouchEvent(move);
        }
        MotionEvent still = MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y + dy, 0);
        t += 200;
        still.addBatch(t, x, y + dy, 1, 1, 0);
        decor.dispatchTouchEvent(still);
        decor.dispatchTouchEvent(MotionEvent.obtain(down, t + 40, MotionEvent.ACTION_UP, x, y + dy, 0));
        frame(decor);
    }
}
