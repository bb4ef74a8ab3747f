package com.nornedex.infomation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.nornedex.infomation.activity.SplashActivity;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.service.AuthManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests and the start command share: running the app's main looper, reading its screen and tapping it, signing in. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper (and lets the app's background requests answer) until the condition holds. */
    public static boolean waitFor(Callable<Boolean> condition, long seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    /** Lets the app's timers run, as the given time passes. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Starts the app from its launcher and follows the activities it starts; returns the one on top. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity top = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        pass(Duration.ofSeconds(SplashActivity.SPLASH_TIME));
        for (Activity next = follow(); next != null; next = follow()) {
            top = next;
        }
        return top;
    }

    /** Starts the activity that the app last asked to start, as Android would, or returns null. */
    public static Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signed in as a seeded user, the way the login screen leaves it: the user's auth info, with the given user
     * fields (such as {@code "hasPhone":true}) beside the uid.
     */
    public static void signIn(String uid, String... userFields) {
        StringBuilder user = new StringBuilder("{\"uid\":\"" + uid + "\"");
        for (String field : userFields) {
            user.append(',').append(field);
        }
        AuthManager.getInstance().saveAuthInfo(UserAuthInfo.fromJson("{\"user\":" + user + "},\"mxauth\":\"t\"}"));
    }

    /** Taps the shown text under root: the nearest clickable view around it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first shown TextView under root whose text is the given one, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Closes the windows the test left open, as Android does when the user leaves them: an answer the app still
     * waits for then lays out no screen of the next test in the same JVM.
     */
    public static void closeWindows() {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManagerGlobal.getInstance().removeView(window, true);
        }
    }

    /** The texts the screen shows: every visible, non-empty TextView under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
