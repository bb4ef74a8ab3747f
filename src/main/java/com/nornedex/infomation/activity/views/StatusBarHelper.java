package com.nornedex.infomation.activity.views;

import android.app.Activity;
import android.os.Build;

/**
 * Tells whether a screen's content can be laid out under a translucent status bar, so that the
 * views which paint their own status-bar strip (setDrawStatus) should do so.
 */
public class StatusBarHelper {

    private StatusBarHelper() {
    }

    /**
     * Translucent status bars exist from KitKat (API 19) on; before that the system draws the bar
     * itself and content never reaches under it.
     */
    public static boolean canDrawStatusBar(Activity activity) {
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * The same check as {@link #canDrawStatusBar(Activity)}, under the name other screens use.
     */
    public static boolean shouldDrawStatus(Activity activity) {
        return canDrawStatusBar(activity);
    }
}
