/*
 * Sets status bar colour and icon darkness across several Android levels and two vendor systems.
 * setStatusBarColor colours the bar directly on API 21+, and on 19–20 makes it translucent and
 * lays a StatusBarTint under it. setStatusBarDarkMode first calls setTranslucentStatus, then uses
 * applyDarkModeByRom to pick a method. On 23+ that is the standard light-status-bar flag, and on
 * Xiaomi or Meizu devices it is reflection into vendor window fields. Reflection failures are
 * printed and ignored.
 */
package com.nornedex.infomation.activity.views.statusbar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nornedex.infomation.utils.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    
    /**
     * Below API 19 neither branch runs and the call does nothing.
     */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // Translucency must be set before building the tint, because StatusBarTint adds its
            // view only when it sees the translucent flag.
            setTranslucentStatus(activity);
            StatusBarTint tint = new StatusBarTint(activity);
            tint.setTintVisible(true);
            tint.setTintColor(statusColor);
        }
    }

    @TargetApi(19)
    public static void setTranslucentStatus(Activity activity) {
        // On 21+ it drops the translucent flag, lets the window draw the bar background, and
        // makes that background transparent. On 19–20 it makes the bar translucent.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.clearFlags(flag);
            // Replaces the whole system UI visibility value rather than adding to it.
            window.getDecorView().setSystemUiVisibility(1280);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
        } else if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * With dark false it still makes the bar translucent and, below 21, paints it black.
     */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        setTranslucentStatus(activity);
        if (dark) {
            if (Build.VERSION.SDK_INT >= 23) {
                //Android 6.0设置实现起来很简单,不需要兼容miui和flyme了
                applyDarkModeByRom(activity, MARSHMALLOW);
            } else if (RomUtils.isXiaomi()) {
                applyDarkModeByRom(activity, MIUI);
            } else if (RomUtils.isMeizu()) {
                applyDarkModeByRom(activity, FLYME);
            } else {
                // Other devices below 23 get a black bar instead of dark icons, so light icons
                // stay readable.
                setStatusBarColor(activity, Color.BLACK);
            }
        }
        // Below 21 the bar becomes black whichever branch ran above, including after a vendor
        // dark-icon call.
        if (Build.VERSION.SDK_INT < 21) {
            setStatusBarColor(activity, Color.BLACK);
        }
    }

    /**
     * Mode codes read only by applyDarkModeByRom; any other value makes it do nothing.
     */
    public final static int MIUI = 0;
    public final static int FLYME = 1;
    public final static int MARSHMALLOW = 3;

    public static void applyDarkModeByRom(Activity activity, int mode) {
        switch (mode) {
            case FLYME:
                setMeizuDarkStatus(activity, true);
                break;
            case MIUI:
                setMiuiDarkStatus(activity, true);
                break;
            case MARSHMALLOW:
                setMarshmallowDarkStatus(activity);
                break;
        }
    }

    /**
     * setSystemUiVisibility replaces the value set by setTranslucentStatus, keeping the fullscreen
     * layout and adding dark status icons.
     */
    public static void setMarshmallowDarkStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    // 通过反射设置魅族状态栏深色图标
    public static void setMeizuDarkStatus(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // getInt(null) reads a static field; the mask is then set or cleared on this window's
            // own layout params instance.
            int mask = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                meizuFlags.setInt(lp, value | mask);
            } else {
                meizuFlags.setInt(lp, value & (~mask));
            }
            // Edits to the params take effect only once they are handed back to the window.
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 通过反射设置 MIUI 状态栏深色模式
    public static void setMiuiDarkStatus(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            Class clazz = activity.getWindow().getClass();
            @SuppressLint("PrivateApi")
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method method = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
            if (dark) {
                // When dark, the flag goes in as both arguments; otherwise 0 is passed with the
                // flag as the second argument.
                method.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                method.invoke(window, 0, darkModeFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
