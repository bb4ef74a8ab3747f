/*
 * Debounces clicks app-wide through one shared timestamp: a click counts only if more than 500 ms
 * have passed since the last accepted click.
 */
package com.nornedex.infomation.utils;

import java.util.Calendar;

public class ClickThrottle {
    public static final int CLICK_INTERVAL_THRESHOLD = 500; // 500ms时间以内的重复点击忽略为误操作

    private static long lastClickTime = 0;

    public static boolean isClickAllowed() {
        long now = Calendar.getInstance().getTimeInMillis();
        // abs also accepts a clock set backwards. For example, after a click accepted at 1000,
        // 1400 is rejected (400) and 1600 is accepted (600); rejected clicks don't move
        // lastClickTime.
        if (Math.abs(now - lastClickTime) > CLICK_INTERVAL_THRESHOLD) {
            lastClickTime = now;
            return true;
        } else {
            return false;
        }
    }
}
