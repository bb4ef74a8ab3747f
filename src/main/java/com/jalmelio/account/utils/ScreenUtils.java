/*
 * Gives the screen width in pixels, read from a Context's resource display metrics.
 */
package com.jalmelio.account.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

    /**
     * 屏幕宽度, 单位 px
     */
    public static int getScreenWidth(Context context) {
        // Raw pixels, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
